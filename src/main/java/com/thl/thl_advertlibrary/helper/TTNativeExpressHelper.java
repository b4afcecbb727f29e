/*
 * Loads a feed (native express) ad from the ByteDance ad SDK for one activity and reports the
 * result to a caller-supplied listener. The constructor picks the first advert configured for the
 * "flow" location and, if one exists, initializes the SDK with that advert's first parameter.
 * showAdvertModel then re-initializes the SDK, may ask for permissions and starts the load. The
 * load reports back as ad data, a skip or a network error, and its callbacks stop early once the
 * activity is destroyed or finishing.
 */
package com.thl.thl_advertlibrary.helper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.thl.thl_advertlibrary.config.AdvertConfig;
import com.thl.thl_advertlibrary.config.TTAdConfigManager;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.utils.AdvertUtils;

import java.util.List;

/**
 * 信息流广告
 */
public class TTNativeExpressHelper {

    private static final String TAG = "TTNativeExpressHelper";
    Activity activity;
    AdvertModel advertModel;
    TTAdNative mTTAdNative;
    private int adCount = 1;

    public void setAdCount(int adCount) {
        // Clamps the requested count to the range 1..3: 5 becomes 3, while 0 or -2 fall back to 1.
        this.adCount = Math.min(adCount, 3);
        if (this.adCount <= 0) {
            this.adCount = 1;
        }
    }

    public TTNativeExpressHelper(Activity activity) {
        this.activity = activity;
        this.advertModel = AdvertUtils.searchFirstAdvertByLocation("flow");
        // With no "flow" advert, mTTAdNative stays null; showAdvertModel checks advertModel before
        // using it and so goes straight to onSkip.
        if (advertModel == null)
            return;
        TTAdManager ttAdManager = TTAdConfigManager.init(activity, advertModel.getAdvert_param_0());
        mTTAdNative = ttAdManager.createAdNative(activity);
    }


    public void showAdvertModel(TTAdVideoListener listener){
        // Only an advert of type 9 is loaded; any other type, or no advert at all, calls onSkip at
        // once without contacting the SDK.
        if (advertModel != null && advertModel.getAdvert_type() == 9) {
            TTAdManager ttAdManager = TTAdConfigManager.init(activity, advertModel.getAdvert_param_0());
            if (TTAdConfigManager.checkCanRequestPermission(activity)) {
                //请求广告前先申请所需权限
                TTAdConfigManager.get().requestPermissionIfNecessary(activity);
            }
            // Replaces the loader made in the constructor with one created from the manager
            // returned by the init call above.
            mTTAdNative = ttAdManager.createAdNative(activity);
            //获取信息流广告数据
            showVideo(listener);
        }else{
            listener.onSkip();
        }
    }

    /**
     * 广告加载
     */
    private void showVideo(TTAdVideoListener listener) {
        // The express view is requested 320 wide with height 0, and the ad count comes from
        // setAdCount, 1 by default.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(advertModel.getAdvert_param_1())
                .setSupportDeepLink(true)
                .setAdCount(adCount)
                .setAdLoadType(TTAdLoadType.LOAD)
                .setExpressViewAcceptedSize(320, 0)
                .build();

        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                // The error is uploaded before the destroy check, so it is reported even if the
                // activity has already gone.
                AdvertUtils.uploadStatusError(advertModel, i);
                if(AdvertConfig.DEBUG){
                    Log.e(TAG, "信息流广告加载失败  code:" + i + "  message:" + s);
                }
                if (isDestroy()){
                    return;
                }
                // A failure while connected is treated as "no ad" and skipped; only a missing
                // connection becomes a network error.
                if (isNetworkConnected(activity)) listener.onSkip(); else listener.onNetworkError();
            }


            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // The fetch is reported as received even when the list turns out to be empty.
                AdvertUtils.uploadStatusGet(advertModel);
                if (isDestroy()){
                    return;
                }

                if (list == null || list.isEmpty()){
                    if (isNetworkConnected(activity)){
                        //无广告数据 跳过
                        listener.onSkip();
                    }else{
                        //网络问题
                        listener.onNetworkError();
                    }
                }else{
                    listener.onAdsData(advertModel, list);
                }
            }
        });
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected; no active network
        // gives false.
        return mNetworkInfo != null && mNetworkInfo.isConnected();
    }

    private boolean isDestroy() {
        // Both SDK callbacks test this before touching the listener, so nothing is delivered to a
        // screen that is closing or closed.
        return activity == null || activity.isDestroyed() || activity.isFinishing();
    }

    /**
     * At most one of these methods is called per load, and none at all if the activity is gone
     * when the SDK answers.
     */
    public interface TTAdVideoListener{
        void onAdsData(AdvertModel advertModel, List<TTNativeExpressAd> ads);//数据返回
        void onSkip();//跳过
        void onNetworkError();//网络加载失败
    }
}
