/*
 * Stores string values by key in the private SharedPreferences file "jmxc_thumb". Each method
 * opens the file from App.mContext on first use and caches it in sp, so App.mContext must be set
 * before any call. Writes use commit, which saves synchronously and blocks the caller until done.
 */
package com.meltenix.imagepicker.utils;

import android.content.Context;
import android.content.SharedPreferences;

import apache.rio.kluas_base.base.App;

public class ThumbMd5Util {
    private static String tag = ThumbMd5Util.class.getSimpleName();
    private static SharedPreferences sp;
    private static final String SP_THUMB = "jmxc_thumb";

    public static String getThumb(String key, String defaultValue) {
        if (sp == null) {
            sp = App.mContext.getSharedPreferences(SP_THUMB,
                    Context.MODE_PRIVATE);
        }
        return sp.getString(key, defaultValue);
    }

    public static void saveThumb(String key, String value) {
        if (sp == null) {
            sp = App.mContext.getSharedPreferences(SP_THUMB,
                    Context.MODE_PRIVATE);
        }
        sp.edit().putString(key, value).commit();
    }

    public static void clearThumb(String key) {
        if (sp == null) {
            sp = App.mContext.getSharedPreferences(SP_THUMB,
                    Context.MODE_PRIVATE);
        }
        sp.edit().remove(key).commit();
    }

}
