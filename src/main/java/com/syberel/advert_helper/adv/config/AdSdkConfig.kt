/*
 * Configures the advert library once per process. init copies the log flag, a release or test host
 * and the app name into AdvertConfig, then initialises it. It also registers the launcher activity
 * found by getLaunch and optionally installs the lifecycle helper.
 */
package com.syberel.advert_helper.adv.config

import android.app.Application
import com.syberel.advert_helper.R
import com.syberel.advert_helper.adv.ActivityLifecycleCallbackHelper
import com.thl.thl_advertlibrary.callback.IUserinfo
import com.thl.thl_advertlibrary.config.AdvertConfig
import kotlin.jvm.JvmStatic

object AdSdkConfig {

    private const val GENERAL_HOST_BUSS = "http://browser.release.example:8080"
    private const val GENERAL_HOST_BUSS_TEST = "http://browser.staging.example"

    private var isInit = false

    @JvmStatic
    @JvmOverloads
    @Throws(ClassNotFoundException::class)
    fun init(application: Application, isRelease: Boolean, isShowLog: Boolean, showRandomAdvert: Boolean = true, appName: String = application.resources.getString(R.string.app_name), dbName: String? = null, iUserinfo: IUserinfo) {
        // The isInit guard turns repeated calls into no-ops, so arguments passed later, such as a
        // different isRelease, are ignored.
        if (!isInit) {
            AdvertConfig.DEBUG = isShowLog
            // For example, isRelease = false selects the staging host.
            AdvertConfig.GENERAL_HOST_BUSS = if (isRelease) GENERAL_HOST_BUSS else GENERAL_HOST_BUSS_TEST
            AdvertConfig.appName = appName
            AdvertConfig.initAdvert(application, dbName, iUserinfo)
            // getLaunch returns null when the package has no launch intent or component, and that
            // null is passed on unchanged.
            AdvertConfig.addFilterActivity(getLaunch(application))
            if(showRandomAdvert) application.registerActivityLifecycleCallbacks(ActivityLifecycleCallbackHelper())
        }
        isInit = true
    }

    // Resolves the launcher activity class so it can be excluded from adverts.
    @Throws(ClassNotFoundException::class)
    private fun getLaunch(application: Application) : Class<*>? {
        val intent = application.packageManager.getLaunchIntentForPackage(application.packageName)
        if (intent != null) {
            val componentName = intent.component
            if (componentName != null) {
                // A launcher class name that cannot be loaded throws ClassNotFoundException out
                // through init.
                return Class.forName(componentName.className)
            }
        }
        return null
    }
}
