package apache.rio.kluas_base.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The app's identity as the server knows it: package name, version, version code and channel,
 * set once at start-up by init, plus the device id sent at sign-in.
 */
public class PackageUtil {
    private static final String KEY_DEVICE_ID = "device_id";
    private static PackageUtil sInstance = new PackageUtil();

    private String packageName;
    private String versionName;
    private int versionCode;
    private String channel;

    private PackageUtil() {
    }

    public static void init(String packageName, String versionName, int versionCode, String channel) {
        sInstance.packageName = packageName;
        sInstance.versionName = versionName;
        sInstance.versionCode = versionCode;
        sInstance.channel = channel;
    }

    public static PackageUtil getInstance() {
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
     * The system's ANDROID_ID; where there is none, a random id made once and kept in the
     * preferences, so the same device always signs in under the same id.
     */
    public String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        android.content.SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        id = sp.getString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
