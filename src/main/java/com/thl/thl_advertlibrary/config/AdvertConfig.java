package com.thl.thl_advertlibrary.config;

import android.app.Application;
import android.content.Context;

import com.thl.thl_advertlibrary.callback.IUserinfo;
import com.thl.thl_advertlibrary.network.bean.FreeTimeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad library settings: the ad-config server's address (set by RootApp) and the debug switch,
 * the app settings last fetched (freeTimeModel), the device's OAID and the activities on which no
 * ad is shown.
 */
public class AdvertConfig {
    public static String GENERAL_HOST_BUSS;
    public static boolean DEBUG = false;
    public static String appName;
    /** The app settings of the last GetAppSet_v2 answer (null until one arrived). */
    public static FreeTimeModel freeTimeModel;
    /** The OAID handed over by initParam (empty when the device has none). */
    public static String oaid;
    public static IUserinfo userinfo;
    private static final List<Class<?>> filterActivities = new ArrayList<>();

    public static void initAdvert(Application application, String dbName, IUserinfo iUserinfo) {
        userinfo = iUserinfo;
        if (appName == null) {
            appName = AppBuildConfig.getInstance().getAppName(application);
        }
    }

    /** Activities on which no random ad is shown; null is ignored. */
    public static void addFilterActivity(Class<?> activity) {
        if (activity != null && !filterActivities.contains(activity)) {
            filterActivities.add(activity);
        }
    }

    public static boolean isFilterActivity(Class<?> activity) {
        return filterActivities.contains(activity);
    }

    public static void initParam(Context context, String oaid) {
        AdvertConfig.oaid = oaid;
    }
}
