/*
 * Refreshes advert data on the IO dispatcher: it wipes the local advert tables, runs the
 * app-settings and advert-list requests at the same time, and reports one combined result through
 * the success or fail callback.
 */
package com.thl.thl_advertlibrary.network

import android.util.Log

import com.cylevel.network.Code

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * 请求广告接口
 */
suspend fun ApiUtils.fetchConfigAdvertListJob(success: () -> Unit, fail: (error: Code) -> Unit) {
    val result = withContext(Dispatchers.IO) {
        //清除广告列表
        clearDatabase()
        //请求APP配置，广告列表
        val resultDeferredConfig = async {
            // Stays false unless the success callback sets it.
            var isSuccess = false
            getAppSet(
                onSuccess = { isSuccess = true.also { Log.d("【Advert】", "getAppSet  success") } },
                onFailure = { Log.e("【Advert】", "getAppSet  fail. $it") }
            )
            isSuccess
        }
        val resultDeferredAdvert = async {
            var isSuccess = false
            getAdvertList(
                success = { isSuccess = true.also { Log.d("【Advert】", "getAdvertList  success") } },
                fail = { Log.e("【Advert】", "getAdvertList  fail. $it") }
            )
            isSuccess
        }
        // Both requests must succeed. If settings fail, the advert result is ignored, though
        // withContext still waits for that child to finish.
        if (!resultDeferredConfig.await()) return@withContext false
        resultDeferredAdvert.await()
    }
    if (result) {
        Log.d("【Advert】", "fetch Config & List success")
        success()
    } else {
        // The caller gets code -1 whichever request failed.
        fail(Code.of(-1, "获取广告数据及APP设置失败！"))
    }
}
