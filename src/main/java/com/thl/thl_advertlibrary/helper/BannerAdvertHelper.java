/*
 * Shows one banner advert inside a parent view and reports through AdvLoadListener: onAdShow once
 * something is placed, onFinish when nothing is. Type 9 rows go to the ad SDK, with the row's
 * first parameter as the app id, its second as the slot id, and its width and height as the size.
 * Every other type treats the first parameter as an image URL and loads it with Glide. Shown
 * adverts are recorded through AdvertUtils, and SDK loads also report a fetch or an error status.
 */
package com.thl.thl_advertlibrary.helper;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.thl.thl_advertlibrary.callback.AdvLoadListener;
import com.thl.thl_advertlibrary.config.TTAdConfigManager;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.utils.AdvertUtils;

import java.util.List;

/**
 * Renders one banner advert into its parent: a Pangle express banner for type 9 (over when the
 * SDK has no fill), the advert's image for the self-rendered types.
 */
public class BannerAdvertHelper {

    public void showAdvertModelItem(AppCompatActivity activity, RelativeLayout parent, AdvertModel model) {
        // This short form clears the parent when the advert is over, so a failed banner leaves no
        // views behind. It does nothing extra on show.
        showAdvertModelItem(activity, parent, model, () -> parent.removeAllViews());
    }

    public void showAdvertModelItem(Activity activity, ViewGroup parent, AdvertModel model, AdvLoadListener listener) {
        // A null activity or model ends at once. The listener is called here without a null check,
        // so it must be given.
        if (activity == null || model == null) {
            listener.onFinish();
            return;
        }
        if (model.getAdvert_type() == 9) {
            // Initialising with the row's app id restarts the SDK only when that id differs from
            // the last one used.
            TTAdNative adNative = TTAdConfigManager.init(activity, model.getAdvert_param_0()).createAdNative(activity);
            adNative.loadNativeExpressAd(new AdSlot.Builder()
                    .setCodeId(model.getAdvert_param_1())
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(model.getWidth(), model.getHeight())
                    .build(), new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    AdvertUtils.uploadStatusError(model, code);
                    listener.onFinish();
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    // The fetch is reported before the list is checked, so an empty answer still
                    // counts as fetched.
                    AdvertUtils.uploadStatusGet(model);
                    if (ads == null || ads.isEmpty()) {
                        listener.onFinish();
                    } else {
                        TTNativeExpressAd ad = ads.get(0);
                        parent.addView(ad.getExpressAdView());
                        ad.render();
                        AdvertUtils.showAdvertRecord(null, model);
                        listener.onAdShow();
                    }
                }
            });
            return;
        }
        // In the self-rendered path the image fills the parent and is cropped to fit. onAdShow
        // fires as soon as loading starts, because Glide loads asynchronously.
        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        parent.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Glide.with(image).load(model.getAdvert_param_0()).into(image);
        AdvertUtils.showAdvertRecord(null, model);
        listener.onAdShow();
    }
}
