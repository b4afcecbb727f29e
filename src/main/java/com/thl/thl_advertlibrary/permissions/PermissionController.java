/*
 * Tells the ByteDance ad SDK which device data it may use. The location, phone state, Wi-Fi state
 * and external storage checks need both the consent flag given to the constructor and a currently
 * granted Android permission. The Android ID and audio checks need consent and then defer to the
 * SDK's default answer. The IMEI getter returns the app's own device ID instead of one the SDK
 * reads.
 */
package com.thl.thl_advertlibrary.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.bytedance.sdk.openadsdk.LocationProvider;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.thl.thl_advertlibrary.config.AppBuildConfig;

/**
 * 通过TTCustomController告知穿山甲可使用的隐私数据接口权限。
 * isAcceptedPrivacy代表用户当前是否同意隐私政策，如果当前用户并未有同意或拒绝过该隐私政策，需要填false，不能回传true。
 */
public class PermissionController extends TTCustomController {
    private final Context mContext;
    private final boolean isAcceptedPrivacy;

    public PermissionController(Context context, boolean isAcceptedPrivacy) {
        // The application context is kept, so the controller does not hold on to an activity.
        mContext = context.getApplicationContext();
        this.isAcceptedPrivacy = isAcceptedPrivacy;
    }

    @Override
    public boolean isCanUseLocation() {
        // Only coarse location is checked; without consent the answer is false even when the
        // permission is granted.
        return isAcceptedPrivacy && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public LocationProvider getTTLocation() {
        return super.getTTLocation();
    }

    @Override
    public boolean alist() {
        // Always answers false, regardless of consent.
        return false;
    }

    @Override
    public boolean isCanUsePhoneState() {
        return isAcceptedPrivacy && ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean isCanUseWifiState() {
        return isAcceptedPrivacy && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean isCanUseWriteExternal() {
        return isAcceptedPrivacy && ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public String getDevImei() {
        // Unlike the checks above, this value is returned without looking at the consent flag.
        return AppBuildConfig.getInstance().getCustomDeviceID(mContext);
    }

    @Override
    public String getAndroidId() {
        return super.getAndroidId();
    }

    @Override
    public String getDevOaid() {
        return super.getDevOaid();
    }

    @Override
    public boolean isCanUseAndroidId() {
        // Consent is tested first, so the SDK default is never consulted without it.
        return isAcceptedPrivacy && super.isCanUseAndroidId();
    }

    @Override
    public boolean isCanUsePermissionRecordAudio() {
        return isAcceptedPrivacy && super.isCanUsePermissionRecordAudio();
    }
}
