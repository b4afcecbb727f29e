/*
 * Base fragment for screens with a banner ad area. initView hands the root view to the subclass's
 * initAdView, and initData calls loadBannerAd, which hides the banner container for VIP users.
 * onDestroy releases any express ad held in mTTAd. Subclasses must assign mBannerContainer in
 * initAdView before initData runs, because loadBannerAd uses it for VIP users.
 */
package com.garsatro.photomaster.base;

import android.view.View;
import android.widget.LinearLayout;

import apache.rio.kluas_base.base.BaseFragment;
import apache.rio.kluas_base.utils.SPUtils;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

public abstract class AdImageRootFragment extends BaseFragment {

    private static final String TAG = AdImageRootFragment.class.getSimpleName();
    protected long startTime = 0;
    protected LinearLayout mBannerContainer;
    protected TTAdNative mTTAdNative;
    protected TTNativeExpressAd mTTAd;
    private boolean mHasShowDownloadActive = false;
    protected abstract void initAdView(View root);

    protected boolean isVip() {
        return SPUtils.isVip();
    }

    protected void initView(View root) {
        initAdView(root);
    }

    protected void initData() {
        loadBannerAd();
    }

    protected void loadBannerAd() {
        if (isVip()) {
            mBannerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTTAd != null) {
            mTTAd.destroy();
        }
    }
}
