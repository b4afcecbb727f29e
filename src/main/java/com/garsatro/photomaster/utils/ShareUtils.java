/*
 * Hands a local video file to a fixed activity of another installed app through an ACTION_SEND
 * intent. Each public share method only chooses the target package, activity class and
 * not-installed message, then delegates to shareVideo. The singleton keeps the application context
 * given to setContext, so setContext must run before any share call.
 */
package com.garsatro.photomaster.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import apache.rio.kluas_base.utils.PackageUtil;

import java.io.File;

/**
 * 分享本地视频到微信、朋友圈、QQ、QQ空间：系统分享 Intent，文件经 FileProvider
 * （授权 PackageUtil 包名 + ".fileprovider"）交给对方应用。
 */
public class ShareUtils {

    private static final ShareUtils INSTANCE = new ShareUtils();

    private Context context;

    private ShareUtils() {
    }

    public static ShareUtils Initialize() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        // The application context is kept so the singleton holds no activity; because it is not an
        // activity context, starting an activity from it needs FLAG_ACTIVITY_NEW_TASK.
        this.context = context.getApplicationContext();
    }

    //微信好友
    public void shareWeiXin(String path) {
        shareVideo(path, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", "尚未安装微信！");
    }

    //微信朋友圈
    public void sharePYQ(String path) {
        shareVideo(path, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI", "尚未安装微信！");
    }

    //QQ好友
    public void shareQQ(String path) {
        shareVideo(path, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity", "尚未安装QQ！");
    }

    //QQ空间
    public void shareQZone(String path) {
        shareVideo(path, "com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity", "尚未安装QQ空间！");
    }

    private void shareVideo(String path, String packageName, String className, String notInstalled) {
        Uri videoUri;
        File file = new File(path);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            videoUri = Uri.fromFile(file);
        } else {
            // The authority must match a FileProvider declared in the manifest, and getUriForFile
            // throws IllegalArgumentException for a file outside that provider's configured paths.
            videoUri = FileProvider.getUriForFile(context, PackageUtil.getInstance().getPackageName() + ".fileprovider", file);
        }
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        share_intent.putExtra(Intent.EXTRA_STREAM, videoUri);
        share_intent.setType("video/*");
        // setFlags replaces all flags: NEW_TASK is required by the application context, and the
        // read grant lets the receiving app open the content Uri.
        share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share_intent.addCategory("android.intent.category.DEFAULT");
        share_intent.setComponent(new ComponentName(packageName, className));
        // resolveActivityInfo returns null when that exact component is absent, so the toast is
        // shown instead of startActivity throwing ActivityNotFoundException.
        if (share_intent.resolveActivityInfo(context.getPackageManager(), 0) != null) {
            context.startActivity(share_intent);
        } else {
            Toast.makeText(context, notInstalled, Toast.LENGTH_SHORT).show();
        }
    }
}
