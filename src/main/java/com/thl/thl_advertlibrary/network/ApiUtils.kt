/*
 * Wraps the advert backend service in callback-style methods that run as coroutines on a
 * caller-supplied scope. Most requests build a sig by AES-encrypting either the build's sin value
 * or a package/version/day string, then call the lazily created service. The fetch methods hand
 * their outcome to ApiUtilsWorker on the Main dispatcher. The app-set and advert-list calls
 * replace their LitePal tables on the IO dispatcher before reporting success, so a success
 * callback that reads the database sees the new rows. localCityWeather chains the IP location
 * lookup into the weather request.
 */
package com.thl.thl_advertlibrary.network

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import com.cylevel.network.Code
import com.cylevel.network.ServiceFactory
import com.thl.thl_advertlibrary.config.AdvertConfig
import com.thl.thl_advertlibrary.config.AppBuildConfig
import com.thl.thl_advertlibrary.network.bean.AdvStatus
import com.thl.thl_advertlibrary.network.bean.AdvertModel
import com.thl.thl_advertlibrary.network.bean.AgreementUpdate
import com.thl.thl_advertlibrary.network.bean.FreeTimeModel
import com.thl.thl_advertlibrary.network.bean.IpAddressLocationInfo
import com.thl.thl_advertlibrary.network.bean.Live
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.litepal.LitePal

/**
 * Every launch in this class uses scope, so work lives and dies with it. The default MainScope is
 * never cancelled by this class itself.
 */
class ApiUtils(private val scope: CoroutineScope = MainScope()) {

    companion object {
        /**
         * Returns a new instance bound to the given scope on each call, not a shared one.
         */
        fun getInstance(scope: CoroutineScope): ApiUtils {
            return ApiUtils(scope)
        }
    }

    /**
     * Lifecycle.coroutineScope is cancelled when the lifecycle is destroyed, which cancels any
     * request still running from this instance.
     */
    constructor(lifecycle: Lifecycle) : this(
        lifecycle.coroutineScope
    )

    /**
     * Built once, on the first access of mService.
     */
    private val okHttpClient by lazy {
        ApiClient.buildOkHttpClient()
    }

    /**
     * Created on the first request, using the client above and the GENERAL_HOST_BUSS host.
     */
    internal val mService: ApiService by lazy {
        ServiceFactory.getService(okHttpClient, AdvertConfig.GENERAL_HOST_BUSS, ApiService::class.java)
    }

    /**
     * Key for the sig of the location and weather requests, which encrypt a package/version/day
     * string.
     */
    private val SIG_KEY_1_0 = "YOUR_SIG_KEY_V1_"

    /**
     * Key for the sig of the app-set, advert-list and status requests, which encrypt the build's
     * sin value.
     */
    internal val SIG_KEY_2_0 = "YOUR_SIG_KEY_V2_"

    //清除数据库数据
    internal suspend fun clearDatabase() {
        // The caller suspends until the cleanup finishes on the IO dispatcher.
        withContext(Dispatchers.IO) {
            ApiUtilsWorker.clearDatabaseData()
        }
    }

    fun fetchConfigAdvertList(success: () -> Unit, fail: (code: Code) -> Unit) {
        scope.launch {
            // The worker takes fail before success, the reverse of this method's parameters, and
            // receives this instance as well.
            fetchConfigAdvertListWork(fail, success,this@ApiUtils)
        }
    }

    /**
     *  获取APP设置数据
     *
     * @param onSuccess
     * @param onFailure
     */
    internal suspend fun getAppSet(onSuccess: (data: FreeTimeModel) -> Unit, onFailure: (code: Code) -> Unit) {
        withContext(Dispatchers.IO) {
            try {

                val sin = AppBuildConfig.getInstance().sin

                // The sig is the build's sin value encrypted with the version-2 key.
                val auth = AESEncryptor.Encrypt(sin, SIG_KEY_2_0)
                val response = mService.getAppSet_V2(
                    pkg = AppBuildConfig.getInstance().packageName,
                    channel = AppBuildConfig.getInstance().channel,
                    versionCode = AppBuildConfig.getInstance().versionCode,
                    sig = auth
                )

                // A non-successful response is reported as a failure and leaves the stored
                // settings untouched.
                if (!response.isSuccessful) {
                    LogUtils.eTag("【Advert】", "getAppSet fail , msg:${response.description}")

                    if (AdvertConfig.DEBUG) {
                        LogUtils.eTag(
                            "【Advert】", "获取APP设置数据失败===> code:" + GsonUtils.toJson(
                                Code.of(
                                    response.code,
                                    response.description
                                )
                            )
                        )
                    }

                    withContext(Dispatchers.Main) {
                        ApiUtilsWorker.reportAppSetFailure(
                            onFailure, response
                        )
                    }
                    // Leaves the IO block, so the table replacement and the success report are
                    // skipped.
                    return@withContext
                }

                LogUtils.dTag("【Advert】", "getAppSet success")

                // Suspends 500 ms before the table is rewritten.
                kotlinx.coroutines.delay(500)
                LogUtils.dTag("【Advert】", "update start")
                // Clearing first makes the table hold only the single row from this response.
                LitePal.deleteAll(FreeTimeModel::class.java)
                LitePal.saveAll(listOf(response.data))
                LogUtils.dTag("【Advert】", "update end")

                if (AdvertConfig.DEBUG) {
                    LogUtils.dTag(
                        "【Advert】", "获取更新后的本地APP设置数据："
                                + GsonUtils.toJson(LitePal.findFirst(FreeTimeModel::class.java))
                    )
                }

                //数据库操作结束--回主线程回调
                withContext(Dispatchers.Main) {
                    ApiUtilsWorker.reportAppSetSuccess(
                        onSuccess,
                        response
                    )
                }
            } catch (e: Exception) {
                // Catches network, encryption and LitePal errors alike, and reports all of them
                // through reportAppSetError on Main.
                LogUtils.eTag("【Advert】", "getAppSet fail", e)

                if (AdvertConfig.DEBUG) {
                    LogUtils.eTag(
                        "【Advert】", "获取APP设置数据失败===> error:" + run {
                            e.printStackTrace()
                        }
                    )
                }
                withContext(Dispatchers.Main) {
                    ApiUtilsWorker.reportAppSetError(onFailure, e)
                }
            }
        }
    }

    /**
     * 获取广告列表接口
     *
     * @param success
     * @param fail
     */
    internal suspend fun getAdvertList(success: (data: List<AdvertModel>?) -> Unit, fail: (code: Code) -> Unit) {
        //数据库操作都放到IO线程
        withContext(Dispatchers.IO) {

            try {
                val sin = AppBuildConfig.getInstance().sin

                val auth = AESEncryptor.Encrypt(sin, SIG_KEY_2_0)

                val response = mService.getAdvList_V2(
                    pkg = AppBuildConfig.getInstance().packageName,
                    channel = AppBuildConfig.getInstance().channel,
                    versionCode = AppBuildConfig.getInstance().versionCode,
                    sig = auth
                )

                if (!response.isSuccessful) {
                    LogUtils.eTag("【Advert】", "getAdvertList fail , msg:${response.description}")

                    if (AdvertConfig.DEBUG) {
                        LogUtils.eTag(
                            "【Advert】",
                            "获取广告数据失败===> code:" + GsonUtils.toJson(
                                Code.of(
                                    response.code,
                                    response.description
                                )
                            )
                        )
                    }

                    withContext(Dispatchers.Main) {
                        ApiUtilsWorker.reportAdvertListFailure(fail, response)
                    }
                    return@withContext
                }

                LogUtils.dTag("【Advert】", "getAdvertList success ")

                if (AdvertConfig.DEBUG) {
                    LogUtils.dTag("【Advert】", "获取广告数据成功。===> 广告数据:${GsonUtils.toJson(response.data)}")
                }

                if (AdvertConfig.DEBUG) {
                    LogUtils.dTag("【Advert】", "更新数据库广告数据开始~~~~~~")
                }

                // 筛除 advert_type 为 20 的广告
                val advtList = response.data?.filter { it.advert_type != 20 }

                // advtList drops every ad whose advert_type is 20. For example, ads with types 1,
                // 20 and 5 leave two to save. The 500 ms suspension comes before the table is
                // touched.
                kotlinx.coroutines.delay(500)

                LogUtils.dTag("【Advert】", "update start")
                // The delete always runs, so a null or fully filtered response leaves the advert
                // table empty.
                LitePal.deleteAll(AdvertModel::class.java)
                if (advtList.isNullOrEmpty().not()) {
                    LitePal.saveAll(advtList)
                }
                LogUtils.dTag("【Advert】", "update finish")
                if (AdvertConfig.DEBUG) {
                    LogUtils.dTag("【Advert】", "更新数据库广告数据完成~~~~~数据库广告数据：" + GsonUtils.toJson(LitePal.findAll<AdvertModel>(AdvertModel::class.java)))
                }

                //数据库操作完成，回主线程回调
                withContext(Dispatchers.Main) {
                    // The worker gets the raw response, which still includes any type-20 ads, not
                    // advtList.
                    ApiUtilsWorker.reportAdvertListSuccess(success, response)
                }
            } catch (e: Exception) {
                LogUtils.eTag("【Advert】", "getAdvertList fail", e)

                if (AdvertConfig.DEBUG) {
                    LogUtils.eTag(
                        "【Advert】",
                        "获取广告数据失败===> error:" + e.message
                    )
                }

                withContext(Dispatchers.Main) {
                    // Unlike the app-set path, the exception itself is not passed to the worker.
                    ApiUtilsWorker.reportAdvertListError(fail)
                }
            }
        }
    }

    /**
     *  广告状态数据上报接口
     *
     * @param F_InfoId  广告id
     * @param status  当前广告状态数据
     *
     */
    fun uploadAdvStatus(F_InfoId: String, status: AdvStatus) {
        // Fire-and-forget: no callback is given, so the caller never learns the outcome.
        scope.launch {
            try {
                // errorCode is set only when status is AdvStatus.Error and is null for every other
                // status.
                val response = mService.uploadAdvStatus_V2(
                    infoId = F_InfoId,
                    status = status.value,
                    pkg = AppBuildConfig.getInstance().packageName,
                    channel = AppBuildConfig.getInstance().channel,
                    versionCode = AppBuildConfig.getInstance().versionCode,
                    errorCode = (status as? AdvStatus.Error)?.errorCode,
                    sig = AESEncryptor.Encrypt(AppBuildConfig.getInstance().sin, SIG_KEY_2_0)
                )
                // Success and failure are only logged, and only in DEBUG builds.
                if (AdvertConfig.DEBUG) {
                    if (response.isSuccessful) {
                        Log.d(
                            "【Advert】",
                            "广告状态上报成功 status:${status.label} adid:${F_InfoId}"
                        )
                    } else {
                        Log.e(
                            "【Advert】",
                            "广告状态上报失败 status:${status.label} adid:${F_InfoId} info:${response.msg}"
                        )
                    }
                }
            } catch (e: Exception) {
                if (AdvertConfig.DEBUG) {
                    Log.e(
                        "【Advert】",
                        "广告状态上报失败 status:${status.label} adid:${F_InfoId}",
                        e
                    )
                }
            }
        }
    }

    /**
     * 获取用户协议更新信息的API
     *
     * @param success
     * @param fail
     */
    fun getAgreementUpdateConfig(
        success: (data: AgreementUpdate) -> Unit,
        fail: (code: Code) -> Unit
    ) {
        // Unlike the fetch methods, this request sends only the package name and no sig.
        scope.launch {
            try {

                val response = mService.getAgreementUpdateConfig(packageName = AppBuildConfig.getInstance().packageName)

                if (response.isSuccessful) {
                    val data = response.data

                    withContext(Dispatchers.Main) {
                        // The worker receives the data and both callbacks, so it decides which
                        // callback fires.
                        ApiUtilsWorker.reportAgreementUpdate(data, fail, success)
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        ApiUtilsWorker.reportAgreementUpdateFailure(fail, response)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()

                withContext(Dispatchers.Main) {
                    ApiUtilsWorker.reportAgreementUpdateError(fail, e)
                }

            }
        }
    }

    /**
     * 调用接口 获取IP 地址定位
     *
     * @param success IpAddressLocationInfo
     * @param fail Code
     */
    fun getLocationByIPAddress(
        success: (data: IpAddressLocationInfo) -> Unit,
        fail: (code: Code) -> Unit
    ) {
        scope.launch {
            try {
                // The sig source is the package name, version code and current day as yyyy-MM-dd,
                // joined by commas. For package a.b and version 3 it reads "a.b,3," followed by
                // the day. The sig therefore changes each calendar day.
                val time =
                    "${AppBuildConfig.getInstance().packageName},${AppBuildConfig.getInstance().versionCode},${TimeUtils.millis2String(
                        System.currentTimeMillis(),
                        "yyyy-MM-dd"
                    )}"
                val auth = AESEncryptor.Encrypt(time, SIG_KEY_1_0)

                val jsonObject = mService.getLocationByIPAddress(sig = auth)
                // Only status "1" reads the fields. If a field is absent, the Gson get returns
                // null and asString throws, and the failure reaches the catch below.
                if (jsonObject["status"].asString == "1") {
                    val infocode = jsonObject["infocode"].asString
                    val province = jsonObject["province"].asString
                    val city = jsonObject["city"].asString
                    val adcode = jsonObject["adcode"].asString
                    val rectangle = jsonObject["rectangle"].asString
                    val info = IpAddressLocationInfo(infocode, province, city, adcode, rectangle)
                    withContext(Dispatchers.Main) {
                        ApiUtilsWorker.reportLocationSuccess(success, info)
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        // The whole JSON object goes to the worker so it can build the failure
                        // code.
                        ApiUtilsWorker.reportLocationFailure(fail, jsonObject)
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    ApiUtilsWorker.reportLocationError(fail, e)
                }
            }
        }
    }

    /**
     * 根据city id 及 extensions type 获取天气信息
     *
     * @param city ID
     * @param success Live
     * @param fail Code
     */
    fun weatherInfo(
        city: String, success: (data: Live) -> Unit,
        fail: (code: Code) -> Unit
    ) {
        scope.launch {
            try {
                val time =
                    "${AppBuildConfig.getInstance().packageName},${AppBuildConfig.getInstance().versionCode},${TimeUtils.millis2String(
                        System.currentTimeMillis(),
                        "yyyy-MM-dd"
                    )}"
                // Signed the same way as the location request, with the version-1 key.
                val auth = AESEncryptor.Encrypt(time, SIG_KEY_1_0)

                // The third argument is sent as the fixed value "base".
                val weatherInfo = mService.weatherInfo(city, auth, "base")

                withContext(Dispatchers.Main) {
                    // The worker gets both callbacks along with the response and picks which one
                    // to call.
                    ApiUtilsWorker.reportWeatherSuccess(weatherInfo, fail, success)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    ApiUtilsWorker.reportWeatherError(fail, e)
                }
            }
        }
    }

    /**
     * 获取当地天气数据
     *
     * @param success Function1<Live, Unit>
     * @param fail Function1<Code, Unit>
     */
    fun localCityWeather(
        success: (data: Live) -> Unit,
        fail: (code: Code) -> Unit
    ) {
        scope.launch {
            try {
                // Turns the callback-based location lookup into a suspension. It resumes with the
                // adcode on success. On failure it throws a Throwable whose message is "not get
                // located city".
                val location = suspendCancellableCoroutine<String> { result ->

                    getLocationByIPAddress(success = { data ->

                        LogUtils.d("ip address Location Info : $data")

                        result.resume(data.adcode)

                    }, fail = {
                        LogUtils.d("not get located city , reason : ${it.msg}")
                        result.resumeWithException(Throwable("not get located city"))
                    })
                }
                // Starts a separate coroutine and returns at once, so weather errors reach fail
                // through weatherInfo's own path, not through the catch below.
                weatherInfo(location, {
                    LogUtils.d("get weather info : $it")
                    success.invoke(it)
                }, {
                    LogUtils.d("update weather info failure : $it")
                    fail.invoke(it)
                })

            } catch (e: Throwable) {
                // Cancellation is rethrown so the scope's cancellation still propagates instead of
                // being reported as a failure.
                if (e is CancellationException) throw e
                // A failed location lookup becomes code -1 carrying the thrown message, or an
                // empty message if there is none. This callback runs on the scope's dispatcher,
                // not on an explicit Main switch.
                fail(Code.of(-1, e.message ?: ""))
            }
        }
    }

    /**
     * 上报VIP信息
     *
     * @param urlOrName VIP更新类型
     * @param isValidValue VIP时长是否生效
     */
    fun VIPPayErr(
        userId: String,
        preTime: Long? = null,
        synTime: Long,
        urlOrName: String = "同步VIP信息",
        isValidValue: Int = 0
    ) {
        Log.d("VIP支付", "uploadVIPPayErr~~~~~~")
        // The upload runs on the IO dispatcher inside the scope. preTime stays null unless it is
        // given, and isValidValue defaults to 0.
        scope.launch {
            withContext(Dispatchers.IO) {
                // This instance is passed to the worker along with the VIP values.
                ApiUtilsWorker.uploadVipPayErrWork(
                    apiUtils = this@ApiUtils,
                    account = userId,
                    urlOrName = urlOrName,
                    preTime = preTime,
                    newTime = synTime,
                    isValidValue = isValidValue
                )
            }
        }
    }
}
