/*
 * Turns the outcomes of ApiUtils requests into the caller's callbacks. App settings, ad list and
 * agreement update forward to top-level functions of this package, while location and weather
 * answers are mapped to callbacks here. Every failure built here is a Code numbered -1 carrying
 * the best message at hand. The two top-level suspend functions at the end route the config and
 * ad-list fetch to fetchConfigAdvertListJob, swapping the order of the callbacks to match that
 * job's parameters.
 */
package com.thl.thl_advertlibrary.network

import com.cylevel.network.Code
import com.cylevel.network.DataResponse
import com.google.gson.JsonObject
import com.thl.thl_advertlibrary.config.AdvertConfig
import com.thl.thl_advertlibrary.network.bean.AdvertModel
import com.thl.thl_advertlibrary.network.bean.AgreementUpdate
import com.thl.thl_advertlibrary.network.bean.FreeTimeModel
import com.thl.thl_advertlibrary.network.bean.IpAddressLocationInfo
import com.thl.thl_advertlibrary.network.bean.Live
import com.thl.thl_advertlibrary.network.bean.WeatherInfo
import com.thl.thl_advertlibrary.network.clearDatabase as clearDatabaseTables

/**
 * The work ApiUtils hands over: each member calls the job written in its own file of this
 * package (DeliverAppSet.kt, ReportAdvertListFailure.kt, ...); the location and weather answers
 * are turned into callbacks here.
 */
object ApiUtilsWorker {

    /**
     * The alias clearDatabaseTables names the package-level clearDatabase extension, which runs
     * here on a new ApiUtils built with no arguments.
     */
    suspend fun clearDatabaseData() = ApiUtils().clearDatabaseTables()

    /**
     * Fully qualified because an unqualified call with these arguments would resolve to this
     * member itself and recurse forever; the same holds for the other qualified forwards below.
     */
    fun reportAppSetFailure(onFailure: (code: Code) -> Unit, response: DataResponse<FreeTimeModel>) =
        com.thl.thl_advertlibrary.network.reportAppSetFailure(onFailure, response)

    /** The fetched settings are also handed to AdvertConfig.freeTimeModel, which the pay screen reads. */
    fun reportAppSetSuccess(onSuccess: (data: FreeTimeModel) -> Unit, response: DataResponse<FreeTimeModel>) {
        // Assigned before deliverAppSet runs, so anything onSuccess triggers already reads the new
        // settings from AdvertConfig.
        AdvertConfig.freeTimeModel = response.data
        deliverAppSet(onSuccess, response)
    }

    fun reportAppSetError(onFailure: (code: Code) -> Unit, e: Exception) = reportAppSetException(onFailure, e)

    fun reportAdvertListFailure(fail: (code: Code) -> Unit, response: DataResponse<List<AdvertModel>>) =
        com.thl.thl_advertlibrary.network.reportAdvertListFailure(fail, response)

    fun reportAdvertListSuccess(success: (data: List<AdvertModel>?) -> Unit, response: DataResponse<List<AdvertModel>>) =
        deliverAdvertList(success, response)

    fun reportAdvertListError(fail: (code: Code) -> Unit) = com.thl.thl_advertlibrary.network.reportAdvertListError(fail)

    fun reportAgreementUpdate(data: AgreementUpdate?, fail: (code: Code) -> Unit, success: (data: AgreementUpdate) -> Unit) =
        deliverAgreementUpdate(data, fail, success)

    fun reportAgreementUpdateFailure(fail: (code: Code) -> Unit, response: DataResponse<AgreementUpdate>) =
        com.thl.thl_advertlibrary.network.reportAgreementUpdateFailure(fail, response)

    fun reportAgreementUpdateError(fail: (code: Code) -> Unit, e: Exception) = reportAgreementUpdateException(fail, e)

    fun reportLocationSuccess(success: (data: IpAddressLocationInfo) -> Unit, info: IpAddressLocationInfo) = success(info)

    /**
     * The service's "info" member becomes the message, and a fixed fallback text is used when that
     * member is absent.
     */
    fun reportLocationFailure(fail: (code: Code) -> Unit, json: JsonObject) =
        fail(Code.of(-1, json["info"]?.asString ?: "定位失败"))

    /**
     * A null exception message becomes an empty string, and the exception itself travels in the
     * Code.
     */
    fun reportLocationError(fail: (code: Code) -> Unit, e: Exception) = fail(Code.of(-1, e.message ?: "", e))

    fun reportWeatherSuccess(info: WeatherInfo, fail: (code: Code) -> Unit, success: (data: Live) -> Unit) {
        // Only the first entry of lives is delivered. An answer with isSuccess false, or with a
        // null or empty lives list, goes to fail with the service's info text.
        if (info.isSuccess && !info.lives.isNullOrEmpty()) success(info.lives[0]) else fail(Code.of(-1, info.info))
    }

    fun reportWeatherError(fail: (code: Code) -> Unit, e: Exception) = fail(Code.of(-1, e.message ?: "", e))

    /**
     * Runs on the caller's ApiUtils instance, with every argument passed through unchanged.
     */
    suspend fun uploadVipPayErrWork(
        apiUtils: ApiUtils, account: String, urlOrName: String, preTime: Long?, newTime: Long, isValidValue: Int
    ) = apiUtils.reportVipPayError(account, urlOrName, preTime, newTime, isValidValue)
}

/** ApiUtils.fetchConfigAdvertList's job: the one in FetchConfigAdvertListJob.kt. */
suspend fun fetchConfigAdvertListWork(fail: (code: Code) -> Unit, success: () -> Unit, apiUtils: ApiUtils) =
    apiUtils.fetchConfigAdvertListJob(success, fail)

/** The body fetchConfigAdvertListWithTimeout bounds: the one in FetchConfigAdvertListJob.kt. */
suspend fun ApiUtils.fetchConfigAdvertListContent(success: () -> Unit, fail: (code: Code) -> Unit) =
    fetchConfigAdvertListJob(success, fail)
