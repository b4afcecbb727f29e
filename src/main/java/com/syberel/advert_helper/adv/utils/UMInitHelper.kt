/*
 * Initialises the Umeng analytics SDK once per process, and only after the user agreement has been
 * accepted. Otherwise it reports a denied policy grant on every call. The order is preInit, then
 * disabling device-identifier collection, then submitting the grant, then setting session options,
 * then the final init.
 */
package com.syberel.advert_helper.adv.utils

import android.content.Context
import android.util.Log
import com.thl.thl_advertlibrary.config.AdvertConfig
import com.thl.thl_advertlibrary.utils.UserAgreementHelper
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

object UMInitHelper {
    /**
     * Only the accepted branch sets this, so a call made after a later acceptance still
     * initialises.
     */
    private var isInit = false

    @JvmStatic
    @JvmOverloads
    fun init(
        context: Context,
        isShowLog: Boolean = AdvertConfig.DEBUG,
        appkey: String? = null,
        channel: String? = null
    ) {
        //已同意隐私政策用户协议
        if (UserAgreementHelper.isAcceptedUserAgreement(context)) {
            //防止痛盟初始化多次的问题
            if (!isInit) {
                isInit = true
                // The application context is passed to the SDK so it never keeps a reference to an
                // Activity.
                context.applicationContext.apply {
                    UMConfigure.setLogEnabled(isShowLog)

                    // 友盟预初始化
                    if (AdvertConfig.DEBUG) Log.d("UMInitHelper", "友盟预初始化...")
                    // The caller's appkey and channel, possibly null, reach the SDK only through
                    // this call.
                    UMConfigure.preInit(this, appkey, channel)

                    // 关闭设备标识采集
                    UMConfigure.enableImeiCollection(false)
                    UMConfigure.enableImsiCollection(false)
                    UMConfigure.enableIccidCollection(false)
                    UMConfigure.enableWiFiMacCollection(false)

                    // 已获取用户隐私授权
                    UMConfigure.submitPolicyGrantResult(this, true)

                    // 40 * 1000 = 40000 ms, a 40-second session continuation window.
                    MobclickAgent.setSessionContinueMillis((40 * 1000).toLong())
                    MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)

                    if (AdvertConfig.DEBUG) Log.d("UMInitHelper", "友盟正式初始化...")
                    // The final init passes null for appkey and channel, so the values given to
                    // preInit are the only ones supplied.
                    UMConfigure.init(this, null, null, UMConfigure.DEVICE_TYPE_PHONE, null)
                }
            }
        } else {
            // 用户未同意隐私政策
            UMConfigure.submitPolicyGrantResult(context.applicationContext, false)

            if (AdvertConfig.DEBUG) Log.d("UMInitHelper", "用户未同意隐私政策,无法初始化友盟SDK")
        }
    }
}
