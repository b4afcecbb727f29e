/*
 * Decides at startup whether to show an agreement-update dialog or go straight to the
 * "mainadmulti" mixed express ad. It compares the int stored under "last_agreement_update_time"
 * with the fetched config's f_AlertTime. The stored value changes only on a first run or when the
 * user accepts the dialog, so the dialog keeps coming back on later checks until it is accepted. A
 * failed config fetch falls back to the ad. Every ad path is gated by
 * AdvertShowManager.isOtherAdEnable(), and all ad listeners ignore their callbacks.
 */
package com.syberel.advert_helper.adv.utils

import android.util.Log
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.AppUtils
import com.syberel.advert_helper.adv.AgreementStyle
import com.syberel.advert_helper.adv.AgreementUpdateDialog
import com.syberel.advert_helper.adv.CommonAdvertLoadHelper
import com.thl.thl_advertlibrary.config.AdvertConfig
import com.thl.thl_advertlibrary.helper.NewTTExpressAdvHelper
import com.thl.thl_advertlibrary.network.ApiUtils
import com.thl.thl_advertlibrary.network.bean.AgreementUpdate
import com.thl.thl_advertlibrary.utils.AdvertShowManager

object AgreementUpdateHelper {
    /**
     * Used only by the debug-guarded log calls below.
     */
    private const val TAG = "AgreementUpdateHelper"

    /**
     * 检查协议更新，需要时弹出协议更新提示框，否则加载混合弹窗广告
     */
    @JvmStatic
    fun checkAgreementUpdateAndShowAdvert(activity: ComponentActivity, userAgreementUrl: String, privacyPolicyUrl: String) {
        //获取协议更新配置
        ApiUtils.getInstance(activity.lifecycleScope).apply {

            getAgreementUpdateConfig({
                // -1 stands for "nothing stored yet"; real values come from f_AlertTime and are
                // compared as plain ints.
                var lastAgreementUpdateTime = SPStaticUtils.getInt("last_agreement_update_time", -1)

                //当lastAgreementUpdateTime为-1,说明是第一次填充，默认填充为配置值
                if (lastAgreementUpdateTime == -1) {
                    // Seeding the config's f_AlertTime means the first launch never shows the
                    // update dialog. Later launches compare against the config, so only a newer
                    // f_AlertTime shows the dialog.
                    lastAgreementUpdateTime = it.f_AlertTime
                    SPStaticUtils.put("last_agreement_update_time", lastAgreementUpdateTime)

                    // When other ads are disabled, this first-run path shows nothing at all.
                    if (AdvertShowManager.isOtherAdEnable()) {
                        //第一次打开应用，不弹协议更新框，直接加载普通的混合模板弹框广告
                        CommonAdvertLoadHelper.showNewExpressAdv(activity, "mainadmulti", object : NewTTExpressAdvHelper.TTExpressAdvListener {
                            // Network errors and skips are deliberately ignored; no retry or
                            // follow-up happens.
                            override fun onNetworkError() {}

                            override fun onSkip() {}
                        })
                    }
                } else {
                    if (AdvertConfig.DEBUG) Log.d(TAG, "获取协议更新信息成功。。。。" + GsonUtils.toJson(it))

                    // Strict less-than: stored 100 with config 120 shows the dialog, while stored
                    // 120 or 130 loads the ad instead.
                    if (lastAgreementUpdateTime < it.f_AlertTime) {
                        //已记录的值小于配置值，展示协议更新弹框
                        showAgreementUpdateDialog(activity, it, privacyPolicyUrl, userAgreementUrl)
                    } else {
                        if (AdvertShowManager.isOtherAdEnable()) {
                            //无需展示协议更新弹框，加载其它混合弹窗
                            CommonAdvertLoadHelper.showNewExpressAdv(activity, "mainadmulti", object : NewTTExpressAdvHelper.TTExpressAdvListener {
                                override fun onNetworkError() {}

                                override fun onSkip() {}
                            })
                        }
                    }
                }
            }, {
                // The stored time is left untouched on failure, so the next successful fetch still
                // decides whether the dialog is needed.
                if (AdvertConfig.DEBUG) Log.d(TAG, "获取协议更新信息失败：${it.msg}")

                if (AdvertShowManager.isOtherAdEnable()) {
                    CommonAdvertLoadHelper.showNewExpressAdv(activity, "mainadmulti", object : NewTTExpressAdvHelper.TTExpressAdvListener {
                        override fun onNetworkError() {}

                        override fun onSkip() {}
                    })
                }
            })
        }
    }

    /**
     * This method takes privacyPolicyUrl before userAgreementUrl, but the dialog constructor
     * receives userAgreementUrl first.
     */
    private fun showAgreementUpdateDialog(activity: ComponentActivity, config: AgreementUpdate, privacyPolicyUrl: String, userAgreementUrl: String) {
        AgreementUpdateDialog(activity, userAgreementUrl, privacyPolicyUrl)
            .apply {
                setListener(object : AgreementUpdateDialog.OnAgreementListener {
                    override fun onUserAcceptAgreement() {
                        // Saving only here means closing the app any other way keeps the old time,
                        // and the dialog shows again next check.
                        SPStaticUtils.put("last_agreement_update_time", config.f_AlertTime)

                        if (AdvertShowManager.isOtherAdEnable()) {
                            //加载普通的混合模板弹框广告
                            CommonAdvertLoadHelper.showNewExpressAdv(activity, "mainadmulti", object : NewTTExpressAdvHelper.TTExpressAdvListener {
                                override fun onNetworkError() {}

                                override fun onSkip() {}
                            })
                        }
                    }

                    override fun onUserRejectAgreement() {
                        // Rejecting quits the app without storing the new time.
                        AppUtils.exitApp()
                    }

                    // Intentionally empty; opening the agreement triggers nothing here.
                    override fun onShowUserAgreement() {

                    }
                })
            }
            .show(activity, AgreementStyle.STYLE_01, "协议更新提示")
    }
}
