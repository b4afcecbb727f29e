/*
 * Decides whether ads may show by combining VIP flags from the first locally stored FreeTimeModel,
 * the user's VIP status or an in-memory paid flag, and a persisted force-disable switch.
 * isAdDisableShow sends models of types 6–9 to the splash or other-ad flag by location, and the
 * model-free checks apply the same rule. Each check reads the database again, so config changes
 * apply on the next call. Only the splash check also honours isForceDisableAdv.
 */
package com.thl.thl_advertlibrary.utils

import android.content.Context
import android.util.Log

import com.blankj.utilcode.util.Utils
import com.thl.thl_advertlibrary.config.AdvertConfig
import com.thl.thl_advertlibrary.network.bean.AdvertModel
import com.thl.thl_advertlibrary.network.bean.FreeTimeModel

import kotlin.jvm.JvmStatic

import org.litepal.LitePal

/**
 * desc  ：广告展示管理器（控制全局广告所有相关显隐）
 */
object AdvertShowManager {
    private const val TAG = "AdvertShowManager"

    /** 是否在有效付费中 */
    private var isPaid: Boolean = false

    /** 本地保存的应用配置 */
    private fun getAppConfig(): FreeTimeModel? {
        return LitePal.findFirst(FreeTimeModel::class.java)
    }

    /** 在有效付费中且不展示开屏广告 */
    private fun isVipNoSplashAd(): Boolean {
        // 无配置时默认为 false
        var vipNoSplashAd = false
        getAppConfig()?.let {
            // The flag is set only when the value equals exactly 1; any other value, like a
            // missing config, keeps false.
            vipNoSplashAd = it.F_VipNoAdOpen == 1
        }
        if (AdvertConfig.DEBUG) {
            Log.d(TAG, "VIP Config===> isVipNoSplashAd：$vipNoSplashAd")
        }
        return vipNoSplashAd
    }

    /** 在有效付费中且不展示非开屏广告 */
    private fun isVipNoOtherAd(): Boolean {
        // 无配置时默认为 false
        var vipNoOtherAd = false
        getAppConfig()?.let {
            vipNoOtherAd = it.F_VipNoAdOther == 1
        }
        if (AdvertConfig.DEBUG) {
            Log.d(TAG, "VIP Config===> isVipNoSplashAd：$vipNoOtherAd")
        }
        return vipNoOtherAd
    }

    /** 广告是否被禁用 */
    @JvmStatic
    fun isAdDisableShow(model: AdvertModel): Boolean {
        // 只有类型 6~9 的广告受Vip权益影响
        val isOpenAdvert = model.advert_type in listOf(6, 7, 8, 9)
        // Types outside 6..9, for example 3, are never hidden by VIP rules and return false at
        // once.
        if (!isOpenAdvert) {
            return false
        } else {
            // Only the exact location "open" uses the splash flag; any other location, including
            // null, uses the other-ad flag.
            val noAdFlag = if (model.advert_location == "open") {
                isVipNoSplashAd()
            } else {
                isVipNoOtherAd()
            }
            if (AdvertConfig.DEBUG) {
                Log.d(TAG, "VIP Config===> isVipNoSplashAd：${isVipNoSplashAd()}  isVipNoOtherAd:${isVipNoOtherAd()}")
            }
            // Both parts must hold: with the config flag at 1 but a non-VIP, unpaid user, the
            // result is false and the ad shows.
            return noAdFlag && (UserInfoHelper.isVipUser() || isPaid)
        }
    }

    /** 广告是否被启用 */
    @JvmStatic
    fun isAdEnableShow(model: AdvertModel): Boolean {
        return !isAdDisableShow(model)
    }

    /** 开屏广告是否被禁用 */
    @JvmStatic
    fun isSplashAdDisable(): Boolean {
        // The force-disable switch hides splash ads whatever the VIP state or config.
        return (isVipNoSplashAd() && (UserInfoHelper.isVipUser() || isPaid)) || isForceDisableAdv
    }

    /** 开屏广告是否被启用 */
    @JvmStatic
    fun isSplashAdEnable(): Boolean {
        return !isSplashAdDisable()
    }

    /** 其他广告是否被禁用 */
    @JvmStatic
    fun isOtherAdDisable(): Boolean {
        return isVipNoOtherAd() && (UserInfoHelper.isVipUser() || isPaid)
    }

    /** 其他广告是否被启用 */
    @JvmStatic
    fun isOtherAdEnable(): Boolean {
        return !isOtherAdDisable()
    }

    @JvmStatic
    fun isPaid(): Boolean {
        return isPaid
    }

    @JvmStatic
    fun setPaid(isPaid: Boolean) {
        // Held only in memory, so it falls back to false when the process restarts.
        this.isPaid = isPaid
    }

    /** 强制禁止广告展示 */
    @JvmStatic
    var isForceDisableAdv: Boolean
        get() {
            val preferences = Utils.getApp().getSharedPreferences("advert_controller", Context.MODE_PRIVATE)
            // Read fresh on each access; false when the key was never written.
            return preferences.getBoolean("force_disable_advert", false)
        }
        set(forceDisableAdv) {
            val preferences = Utils.getApp().getSharedPreferences("advert_controller", Context.MODE_PRIVATE)
            val editor = preferences.edit()
            // apply() commits asynchronously, but a later getter in the same process already sees
            // the new value.
            editor.putBoolean("force_disable_advert", forceDisableAdv).apply()
        }
}
