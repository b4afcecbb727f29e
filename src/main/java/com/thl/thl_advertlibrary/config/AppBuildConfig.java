package com.thl.thl_advertlibrary.config;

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
}
