package com.thl.thl_advertlibrary.network

import com.thl.thl_advertlibrary.config.AdvertConfig
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

/**
 * The HTTP client of the ad-config requests (logs the requests when AdvertConfig.DEBUG is set).
 */
object ApiClient {
    fun buildOkHttpClient(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .addInterceptor(HttpLoggingInterceptor().setLevel(
            if (AdvertConfig.DEBUG) HttpLoggingInterceptor.Level.BASIC else HttpLoggingInterceptor.Level.NONE))
        .build()
}
