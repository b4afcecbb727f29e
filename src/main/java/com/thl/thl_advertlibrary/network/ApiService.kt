/*
 * Declares the Retrofit endpoints the ad library calls as suspend functions, so each must run
 * inside a coroutine. Ad list, ad event and app settings calls use paths resolved against the
 * Retrofit base URL, while the VIP error report, agreement, IP location and weather calls give
 * absolute URLs that replace it. Callers supply package, channel, version and the sig value
 * themselves.
 */
package com.thl.thl_advertlibrary.network

import com.google.gson.JsonObject
import com.cylevel.network.DataResponse
import com.thl.thl_advertlibrary.network.bean.AdvertModel
import com.thl.thl_advertlibrary.network.bean.AgreementUpdate
import com.thl.thl_advertlibrary.network.bean.FreeTimeModel
import com.thl.thl_advertlibrary.network.bean.WeatherInfo
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Most calls return a DataResponse wrapper, but the IP lookup returns a raw JsonObject and weather
 * returns WeatherInfo, whose isSuccess must be checked.
 */
interface ApiService {

    /**
     * Fetches the ad list for one package, channel and version code, and sends sig as given.
     */
    @GET("/Api/Appcomm/GetAllAdList_v2")
    suspend fun getAdvList_V2(
        @Query("F_Package") pkg: String,
        @Query("F_Channel") channel: String,
        @Query("F_VersionCode") versionCode: Int,
        @Query("sig") sig: String
    ): DataResponse<List<AdvertModel>>

    /**
     * Reports one ad event, where status is an int such as AdvStatus.value. errorCode defaults to
     * null, and Retrofit drops null query values, so F_ErrCode is sent only when given.
     */
    @GET("/Api/Appcomm/InfoView_v2")
    suspend fun uploadAdvStatus_V2(
        @Query("F_InfoId") infoId: String,
        @Query("F_Work") status: Int,
        @Query("F_Package") pkg: String,
        @Query("F_Channel") channel: String,
        @Query("F_VersionCode") versionCode: Int,
        @Query("F_ErrCode") errorCode: String? = null,
        @Query("sig") sig: String
    ): DataResponse<*>

    /**
     * Every argument is a query parameter, so this POST sends no body.
     */
    @POST("/Api/Appcomm/GetAppSet_v2")
    suspend fun getAppSet_V2(
        @Query("F_Package") pkg: String,
        @Query("F_Channel") channel: String,
        @Query("F_VersionCode") versionCode: Int,
        @Query("sig") sig: String
    ): DataResponse<FreeTimeModel>

    /**
     * VIP异常上报
     */
    @GET("http://service.example/Api/Appcomm/VIPPayErr")
    suspend fun VIPPayErr(
        @Query("F_Package") pkg: String,
        @Query("F_Channel") channel: String,
        @Query("version") versionName: String,
        @Query("userId") userId: String,
        @Query("payType") type: Int? = null,
        @Query("name") name: String,
        @Query("sdkTimesdk") sdkTimesdk: Long? = null,
        @Query("synTime") synTime: Long,
        @Query("orderSn") orderNo: String? = null,
        @Query("isValidValue") isValidValue: Int = 1,
        @Query("sig") sig: String
    ): DataResponse<Any>

    /**
     * 获取协议更新信息
     */
    @GET("http://service.example/Api/AppApi/Agreement")
    suspend fun getAgreementUpdateConfig(
        @Query("package") packageName: String
    ): DataResponse<AgreementUpdate>

    /**
     * 根据IP地址获取所在位置
     */
    @GET("http://service.example/Browser/GPSApi/ip")
    suspend fun getLocationByIPAddress(
        @Query("ip") ip: String? = null,
        @Query("sig") sig: String
    ): JsonObject

    /**
     * 查询天气
     */
    @GET("http://service.example/Browser/GPSApi/weatherInfo")
    suspend fun weatherInfo(
        @Query("city") city: String,
        @Query("sig") sig: String,
        @Query("extensions") extensions: String = "base"
    ): WeatherInfo
}
