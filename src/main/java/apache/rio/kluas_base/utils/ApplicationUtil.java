/*
 * Static helpers around PackageManager and activity intents: hand an APK file to the system
 * installer, test whether a package is present, launch an app by package name, and read the
 * package name inside an APK file. installApk, checkApkExist and startAppByPackageName report
 * failure as false, and getPackageNameFromApkFile reports it as an empty string. A true result
 * only means the request was handed to the system, not that the app was installed or opened.
 */
package apache.rio.kluas_base.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Objects;

public class ApplicationUtil {
    private static final String TAG = "ApplicationUtil";

    /**
     * this method is used to install apk
     *
     * @param fileName eg:"xxx/xxx.apk"
     */
    public static boolean installApk(Context context, String fileName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(fileName);
            Uri data;
            // 判断版本是否在7.0以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android 7.0 a raw file URI cannot be passed to another app, so the file
                // goes through a FileProvider whose authority is this package name plus
                // ".fileprovider". getUriForFile throws if no provider with that authority matches
                // the file, and the catch below then returns false.
                data = FileProvider.getUriForFile(context, Objects.requireNonNull(PackageUtil.getInstance().getPackageName() + ".fileprovider"), file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            } else {
                data = Uri.fromFile(file);
            }
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            context.startActivity(intent);
            // True only means the installer activity was started; the install itself may still be
            // cancelled or fail.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * check whether the application exist
     *
     * @param context     the context
     * @param packageName the package name of the target application
     */
    public static boolean checkApkExist(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName))
            return false;
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages that were uninstalled but kept their
            // data. A missing package throws NameNotFoundException, which is turned into false.
            context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "checkApkExist: " + e.getMessage());
            return false;
        }
    }

    /**
     * program to start the designated source program
     *
     * @param packageName package name
     */
    public static boolean startAppByPackageName(Context context, String packageName) {
        // This is null when the package is not installed or has no launcher activity, and both
        // cases return false.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            try {
                context.startActivity(launchIntent);
                return true;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

            return false;
        } else {
            return false;
        }
    }

    public static String getPackageNameFromApkFile(Context context, String filePath) {
        PackageInfo packageInfo = context.getPackageManager()
                .getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            // getPackageArchiveInfo gives null when the file cannot be parsed as a package, and
            // that case returns an empty string.
            return packageInfo.applicationInfo.packageName;
        }
        return "";
    }
}
