package com.thl.thl_advertlibrary.config;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.thl.thl_advertlibrary.permissions.PermissionController;
import com.thl.thl_advertlibrary.utils.UserAgreementHelper;

/**
 * Starts the Pangle SDK with the app id of an advert row (once per app id) and hands out its
 * manager. The privacy controller tells the SDK what it may use, following the user's consent.
 */
public class TTAdConfigManager {
    private static String sAppId;

    public static synchronized TTAdManager init(Context context, String appId) {
        if (!TTAdSdk.isInitSuccess() || sAppId == null || !sAppId.equals(appId)) {
            TTAdSdk.init(context, new TTAdConfig.Builder()
                    .appId(appId)
                    .appName(AppBuildConfig.getInstance().getAppName(context))
                    .debug(AdvertConfig.DEBUG)
                    .customController(new PermissionController(context,
                            UserAgreementHelper.isAcceptedUserAgreement(context)))
                    .build());
            sAppId = appId;
        }
        return get();
    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    /** True when some permission the SDK asks for (phone state, location) is not granted yet. */
    public static boolean checkCanRequestPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
    }
}
