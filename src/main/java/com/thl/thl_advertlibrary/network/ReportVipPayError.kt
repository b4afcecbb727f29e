/*
 * Reports a VIP payment anomaly to the server with build identifiers, user and timing values and
 * an encrypted signature; failures are only logged, never thrown to the caller.
 */
package com.thl.thl_advertlibrary.network

import android.util.Log

import com.thl.thl_advertlibrary.config.AppBuildConfig

/**
 * Vip支付异常上报
 */
suspend fun ApiUtils.reportVipPayError(
    userId: String,
    urlOrName: String,
    preTime: Long?,
    synTime: Long,
    isValidValue: Int
) {
    try {
        val config = AppBuildConfig.getInstance()
        // The signature is config.sin encrypted with SIG_KEY_2_0.
        val sign = AESEncryptor.Encrypt(config.sin, SIG_KEY_2_0)
        val response = mService.VIPPayErr(
            config.packageName, config.channel, config.versionName,
            userId, null, urlOrName, preTime, synTime, null, isValidValue, sign
        )
        // The response is only logged, never returned.
        Log.d("VIP支付", "VIP 支付异常上报状态：${response.msg}")
    } catch (exception: Exception) {
        Log.e("VIP支付", "支付异常上报错误！", exception)
    }
}
