package com.syberel.advert_helper.adv

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.thl.thl_advertlibrary.config.AdvertConfig
import com.thl.thl_advertlibrary.utils.AdvertShowManager
import com.thl.thl_advertlibrary.utils.AdvertUtils

/**
 * When the app comes back from the background, shows the "open" splash ad full-screen
 * (FullAdActivity) over the current screen, except on the filtered activities (the launcher)
 * and when the VIP rules turn splash ads off.
 */
class ActivityLifecycleCallbackHelper : Application.ActivityLifecycleCallbacks {
    private var startedCount = 0
    private var wasInBackground = false

    override fun onActivityStarted(activity: Activity) {
        if (startedCount++ == 0 && wasInBackground) {
            wasInBackground = false
            if (activity !is FullAdActivity && !AdvertConfig.isFilterActivity(activity.javaClass)
                && AdvertShowManager.isSplashAdEnable() && AdvertUtils.searchFirstAdvertByLocation("open") != null
            ) {
                FullAdActivity.start(activity)
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (--startedCount == 0) wasInBackground = true
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
