/*
 * Loads and shows one popup express ad for an advert row and tells the caller when to go on.
 * showAdvert starts the SDK for the row's app id, may ask for phone state and location
 * permissions, then loads one ad sized by the row. Load errors, empty answers, render failures and
 * dismissal all end in onSkip, except a load error while offline, which gives onNetworkError. The
 * load callbacks and the render-success callback stop quietly once the activity is destroyed or
 * finishing, without telling the listener.
 */
package com.thl.thl_advertlibrary.helper;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.thl.thl_advertlibrary.config.AdvertConfig;
import com.thl.thl_advertlibrary.config.TTAdConfigManager;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.utils.AdvertUtils;

import java.util.List;

/**
 * Loads the Pangle "new template" express (popup) ad of one advert row ("mainad", "mainadmulti",
 * "quitmulti", ...). The listener is told to go on when there is no ad (onSkip) or no network
 * (onNetworkError); a loaded ad is rendered and shown, recorded once shown, and the caller goes on when it closes.
 */
public class NewTTExpressAdvHelper {
    private static final String TAG = "NewTTExpressAdvHelper";
    private final Activity activity;
    private final AdvertModel advertModel;
    /**
     * The loaded ad is kept so the render callback can show it and a later load can destroy it.
     */
    private TTNativeExpressAd mExpressAd;

    public NewTTExpressAdvHelper(Activity activity, AdvertModel advertModel) {
        this.activity = activity;
        this.advertModel = advertModel;
    }

    public void showAdvert(TTExpressAdvListener listener) {
        // Only type 9 rows are SDK express ads. A null row or any other type skips at once without
        // loading.
        if (advertModel == null || advertModel.getAdvert_type() != 9) {
            listener.onSkip();
            return;
        }
        TTAdNative adNative = TTAdConfigManager.init(activity, advertModel.getAdvert_param_0()).createAdNative(activity);
        // The SDK is asked to request permissions only while phone state or coarse location is not
        // granted.
        if (TTAdConfigManager.checkCanRequestPermission(activity)) {
            TTAdConfigManager.get().requestPermissionIfNecessary(activity);
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(advertModel.getAdvert_param_1())
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setAdLoadType(TTAdLoadType.LOAD)
                .setExpressViewAcceptedSize(advertModel.getWidth(), advertModel.getHeight())
                .build();
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // The error is uploaded before the destroy check, so it is reported even after the
                // screen has closed.
                AdvertUtils.uploadStatusError(advertModel, code);
                if (AdvertConfig.DEBUG) {
                    Log.e(TAG, advertModel.getAdvert_location() + " 广告加载失败 code:" + code + " message:" + message);
                }
                if (isDestroy()) return;
                // With a connection, the error is handled like having no ad and skipped. Without
                // one, the caller gets onNetworkError instead.
                if (TTNativeExpressHelper.isNetworkConnected(activity)) {
                    listener.onSkip();
                } else {
                    listener.onNetworkError();
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                AdvertUtils.uploadStatusGet(advertModel);
                if (isDestroy()) return;
                if (ads != null && !ads.isEmpty()) {
                    // An ad left from an earlier call on this helper is destroyed before it is
                    // replaced.
                    if (mExpressAd != null) mExpressAd.destroy();
                    mExpressAd = ads.get(0);
                    mExpressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                        @Override
                        public void onAdDismiss() {
                            listener.onSkip();
                        }

                        @Override
                        public void onAdClicked(View view, int type) {
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            // The ad is recorded when shown, not when loaded, so a rendered ad
                            // that never appears is not counted.
                            AdvertUtils.showAdvertRecord(null, advertModel);
                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                            listener.onSkip();
                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            // Rendering finishes later, and the activity may have closed by then.
                            // In that case the popup is not shown and the listener hears nothing.
                            if (isDestroy()) return;
                            mExpressAd.showInteractionExpressAd(activity);
                        }
                    });
                    mExpressAd.render();
                    return;
                }
                // A null or empty list ends as onSkip.
                listener.onSkip();
            }
        });
    }

    private boolean isDestroy() {
        // A null activity counts as destroyed, so every callback that checks this ends quietly.
        return activity == null || activity.isDestroyed() || activity.isFinishing();
    }

    public interface TTExpressAdvListener {
        void onSkip();

        void onNetworkError();
    }
}
