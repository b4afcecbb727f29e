package com.thl.thl_advertlibrary.config;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.TimeUtils;

/**
 * The app's package name, version, version code and channel as the ad library reports them,
 * set once at start-up by init.
 */
public class AppBuildConfig {
    private static final AppBuildConfig sInstance = new AppBuildConfig();

    private String packageName;
    private String versionName;
    private int versionCode;
    private String channel;

    private AppBuildConfig() {
    }

    public static void init(String packageName, String versionName, int versionCode, String channel) {
        sInstance.packageName = packageName;
        sInstance.versionName = versionName;
        sInstance.versionCode = versionCode;
        sInstance.channel = channel;
    }

    public static AppBuildConfig getInstance() {
        return sInstance;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * The plain text the ad server requests sign (AES, key V2): "package,versionCode,yyyy-MM-dd",
     * the same form as the date-based V1 text, so the signature changes daily.
     */
    public String getSin() {
        return packageName + "," + versionCode + "," + TimeUtils.millis2String(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    public String getAppName(Context context) {
        String name = AppUtils.getAppName(context.getPackageName());
        return TextUtils.isEmpty(name) ? AdvertConfig.appName : name;
    }

    /** The OAID when the device gave one, else the Android id. */
    public String getCustomDeviceID(Context context) {
        if (!TextUtils.isEmpty(AdvertConfig.oaid)) {
            return AdvertConfig.oaid;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
