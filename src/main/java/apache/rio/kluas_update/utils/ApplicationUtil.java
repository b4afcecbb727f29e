/*
 * Static helpers around packages and files: launching the system installer for an APK, checking
 * for and launching apps by package name, reading a package name from an APK file, verifying a
 * file's MD5 against an expected hex string, and opening a market or web-search page. The update
 * screen relies on checkFileMd5 and installApk. downloadFromMarket and openMarket use
 * isAppInstalled to choose a market app before asking it to show this app's details page.
 */
package apache.rio.kluas_update.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Objects;

public class ApplicationUtil {
    private static final String TAG = ApplicationUtil.class.getSimpleName();

    public static boolean installApk(Context context, String apkPath) {
        // Returns true once the installer intent has been started, not when installation finishes;
        // any exception is logged and reported as false.
        try {
            Intent installApkIntent = new Intent(Intent.ACTION_VIEW);
            File pendingInstallFile = new File(apkPath);
            Uri fileUri;
            // From API 24 on, a file Uri cannot be handed to another app, so the APK is shared
            // through the FileProvider with read permission granted; older versions pass the plain
            // file Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // getUriForFile throws when no provider with this authority is declared, which
                // ends in the catch below and returns false.
                fileUri = FileProvider.getUriForFile(context, Objects.requireNonNull(PackageUtil.getPackageName() + ".fileprovider"),
                        pendingInstallFile);
                installApkIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                fileUri = Uri.fromFile(pendingInstallFile);
            }
            installApkIntent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            context.startActivity(installApkIntent);
        } catch (Exception e) {
            Log.e(TAG, "install error :" + e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 检测手机内是否存在指定包名的应用
     *
     * @param context     上下文环境
     * @param packageName 包名
     */
    public static boolean checkApkExist(Context context, String packageName) {
        // A null context or an empty name returns false before any lookup; only
        // NameNotFoundException is turned into false.
        if (context == null || TextUtils.isEmpty(packageName)) return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "checkApkExist: " + e.getMessage());
            return false;
        }
    }

    public static boolean startAppByPackageName(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        // This is null when the package is not installed or has no launchable activity, and the
        // method then returns false.
        Intent intent = manager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 从APK中读取应用包名（Android PackageManager API）
     *
     * @param apkPath apk完整名称（包含路径）
     */
    public static String getPackageNameFromApkFile(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        // Parses the archive without installing it; an unparsable file yields an empty string.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            return info.applicationInfo.packageName;
        } else {
            return "";
        }
    }

    /**
     * 判断指定包名的应用是否安装
     *
     * @param context     上下文
     * @param packageName 包名
     * @return true 已安装 ;false 未安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra package details; a successful lookup means installed, and
            // NameNotFoundException means not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            //Do Nothing
        }
        return false;
    }

    public static boolean checkFileMd5(String filePath, String serverMd5) {
        // An empty path returns false instead of hashing.
        if (TextUtils.isEmpty(filePath)) return false;
        return checkFileMd5(new File(filePath), serverMd5);
    }

    public static boolean checkFileMd5(File file, String serverMd5) {
        // A missing expected hash, either empty or the literal text "null" in any case, counts as
        // a match, so the file is accepted without being read.
        if (TextUtils.isEmpty(serverMd5) || "null".equalsIgnoreCase(serverMd5)) {
            return true;
        }
        int length;
        byte[] buf = new byte[1024]; //声明一个byte数组，用来装从文件中读出的内容
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            try (FileInputStream fis = new FileInputStream(file)) {
                // Reads in 1 KB chunks so a large APK is never held in memory all at once.
                while ((length = fis.read(buf, 0, buf.length)) != -1) {
                    messagedigest.update(buf, 0, length);
                }
            }
            // Signum 1 reads the 16 digest bytes as a non-negative number, and %032x left-pads to
            // 32 lowercase hex digits; without the padding, a digest starting with a zero byte
            // would give fewer digits. TextUtils.equals is case-sensitive, so the expected value
            // must be lowercase.
            String fileMd5 = String.format("%032x", new BigInteger(1, messagedigest.digest()));
            Log.d("DownloadActivity", "download file md5 :" + fileMd5);
            Log.d("DownloadActivity", "server   file md5 :" + serverMd5);
            return TextUtils.equals(serverMd5, fileMd5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void downloadFromMarket(Context context, String markets) {
        // markets is a comma-separated list of market package names tried in order; the first
        // installed one is opened, and if none is installed a toast is shown.
        String[] split = markets.split(",");
        if (split != null) {
            for (String str : split) {
                if (isAppInstalled(context, str)) {
                    openMarket(context, str, PackageUtil.getPackageName());
                    return;
                }
            }
            Toast.makeText(context, "您的设备没有安装该应用市场", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开应用市场
     *
     * @param context          上下文
     * @param marketName       应用市场包名
     * @param downloadPkgName  应用包名
     */
    public static void openMarket(Context context, String marketName, String downloadPkgName) {
        if (isAppInstalled(context, marketName)) {
            // setPackage sends the details link to that one market app, and NEW_TASK lets a
            // non-Activity context start it.
            Uri uri = Uri.parse("market://details?id=" + downloadPkgName);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.setPackage(marketName);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        } else {
            Toast.makeText(context, "您的设备没有安装该应用市场", Toast.LENGTH_SHORT).show();
        }
    }

    public static void openBrowserToBaidu(Context context, String keyword) {
        try {
            // The keyword is URL-encoded as UTF-8 before it is appended to the search query.
            Uri uri = Uri.parse("http://www.baidu.com/s?&ie=utf-8&oe=UTF-8&wd=" + URLEncoder.encode(keyword, "UTF-8"));
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(it);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
