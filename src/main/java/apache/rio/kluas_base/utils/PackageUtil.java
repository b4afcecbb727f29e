package apache.rio.kluas_base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

/**
 * The app's identity (package name, version, channel) set once at start-up by init.
 */
public class PackageUtil {
    private static PackageUtil instance;
    private String packageName, versionName, channel;
    private int versionCode;

    public static void init(String packageName, String versionName, int versionCode, String channel) {
        PackageUtil util = getInstance();
        util.packageName = packageName;
        util.versionName = versionName;
        util.versionCode = versionCode;
        util.channel = channel;
    }

    public static PackageUtil getInstance() {
        if (instance == null) {
            synchronized (PackageUtil.class) {
                if (instance == null) {
                    instance = new PackageUtil();
                }
            }
        }
        return instance;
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

    @SuppressLint("HardwareIds")
    public String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
