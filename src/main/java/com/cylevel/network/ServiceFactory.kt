package com.cylevel.network

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds Retrofit services whose replies (such as DataResponse) are read with Gson, so the
 * @SerializedName alternates apply.
 */
object ServiceFactory {
    @JvmStatic
    fun <T> getService(client: OkHttpClient, baseUrl: String, service: Class<T>): T =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(service)
}
