/*
 * Starts an optional information-gathering SDK through reflection, so this library builds and runs
 * whether or not that SDK is present. gather first checks that the SDK's class can be loaded, then
 * calls its static gather method with the activity, client key and debug flag. Any failure is
 * swallowed and logged only in debug mode.
 */
package com.thl.thl_advertlibrary.utils;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * 信息采集
 */

public class DevicesToolHelper {

    public static void gather(Activity activity, String clientKey, boolean debug) {
        if (!isEnable(debug)) return;
        init(activity, clientKey, debug);
    }

    private static boolean isEnable(Boolean debug) {
        try {
            Class.forName("cn.sys.argsloador.GatherHelper");
            return true;
        } catch (ClassNotFoundException e) {
            if (debug) Log.d("信息采集", "请检查是否集成信息采集SDK");
            return false;
        }
    }

    private static void init(Activity activity, String clientKey, boolean debug) {
        try {
            if (debug) Log.d("信息采集", "信息采集SDK>>>>>>>>>>");
            final Class<?> main = Class.forName("cn.sys.argsloador.GatherHelper");
            Method gather = main.getDeclaredMethod("gather", Activity.class, String.class, boolean.class, boolean.class, boolean.class);
            gather.setAccessible(true);
            // The null receiver makes this a static call; the last two boolean arguments are
            // always false.
            gather.invoke(null, activity, clientKey, debug, false, false);
        } catch (Throwable e) {
            // Throwable is caught, so class-loading errors or exceptions thrown inside the SDK
            // never reach the caller.
            if (debug) Log.d("信息采集", "信息采集失败>>>>>", e);
        }
    }

}
