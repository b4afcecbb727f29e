/*
 * Base activity over RootNoPermissionActivity whose initView only delegates to the subclass's
 * initAdView; isVip reads the VIP flag through SPUtils, and initData does nothing.
 */
package com.garsatro.photomaster.base;

import android.os.Bundle;

import apache.rio.kluas_base.utils.SPUtils;

public abstract class AdRootActivity extends RootNoPermissionActivity {

    private static final String TAG = AdRootActivity.class.getSimpleName();
    protected long startTime = 0;
    private boolean mHasShowDownloadActive = false;
    protected abstract void initAdView();

    protected boolean isVip() {
        return SPUtils.isVip();
    }

    protected void initData() {

    }

    protected void initView(Bundle root) {
        initAdView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
