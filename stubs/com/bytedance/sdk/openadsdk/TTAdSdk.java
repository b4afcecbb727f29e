// Stand-in for the Pangle (CSJ) ads SDK entry class com.bytedance.sdk.openadsdk.TTAdSdk. It keeps
// the config it was initialised with and hands out an ad manager whose loaders answer "no fill"
// through the error callbacks, on the main thread, as the real SDK does when it has no ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class TTAdSdk {
    /** The SDK's error code for a request that got no ad. */
    public static final int NO_FILL = 20001;
    private static final String TAG = "TTAdSdk";

    private static TTAdConfig config;

    private TTAdSdk() {
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static synchronized TTAdManager init(Context context, TTAdConfig adConfig) {
        if (adConfig == null || adConfig.getAppId() == null || adConfig.getAppId().isEmpty()) {
            throw new IllegalArgumentException("TTAdConfig needs an appId");
        }
        config = adConfig;
        Log.d(TAG, "init appId=" + adConfig.getAppId());
        return getAdManager();
    }

    public static void init(Context context, TTAdConfig adConfig, InitCallback callback) {
        try {
            init(context, adConfig);
        } catch (IllegalArgumentException e) {
            if (callback != null) {
                callback.fail(4000, e.getMessage());
            }
            return;
        }
        if (callback != null) {
            callback.success();
        }
    }

    public static synchronized boolean isInitSuccess() {
        return config != null;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    private static final TTAdManager MANAGER = new TTAdManager() {
        @Override
        public TTAdNative createAdNative(Context context) {
            return new NoFillAdNative();
        }

        @Override
        public void requestPermissionIfNecessary(Context context) {
        }

        @Override
        public String getSDKVersion() {
            return "stand-in";
        }
    };

    private static final class NoFillAdNative implements TTAdNative {
        private final Handler main = new Handler(Looper.getMainLooper());

        @Override
        public void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeout) {
            Log.d(TAG, "loadSplashAd codeId=" + adSlot.getCodeId() + ": no fill");
            main.post(() -> listener.onSplashLoadFail(new CSJAdError(NO_FILL, noFill(adSlot))));
        }

        @Override
        public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
            Log.d(TAG, "loadNativeExpressAd codeId=" + adSlot.getCodeId() + ": no fill");
            main.post(() -> listener.onError(NO_FILL, noFill(adSlot)));
        }

        private String noFill(AdSlot adSlot) {
            return isInitSuccess() ? "no fill for slot " + adSlot.getCodeId() : "sdk not initialised";
        }
    }
}
