/*
 * Base activity that adds Umeng page tracking on resume and pause, a loading dialog helper, and a
 * back-press flow that may show a "quitmulti" express ad before closing. showQuitAdv falls back to
 * checkExit when other ads are disabled or no advert exists for that location. Otherwise it shows
 * the ad and finishes the activity when the ad is skipped or fails on the network.
 * isQuitAdvShowing keeps repeated presses from stacking ads.
 */
package com.garsatro.photomaster.base;

import androidx.appcompat.app.AlertDialog;

import apache.rio.kluas_base.base.BaseActivity;

import com.garsatro.photomaster.widget.dialog.DialogHelper;
import com.syberel.advert_helper.adv.CommonAdvertLoadHelper;
import com.thl.thl_advertlibrary.helper.NewTTExpressAdvHelper;
import com.thl.thl_advertlibrary.utils.AdvertShowManager;
import com.thl.thl_advertlibrary.utils.AdvertUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class RootActivity extends BaseActivity {
    private static final String TAG = RootActivity.class.getSimpleName();

    private AlertDialog mLoadingDialog;

    // 是否正在展示退出广告
    private boolean isQuitAdvShowing = false;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    //初始化插屏广告
    protected void initQuitAdv() {
    }

    //显示插屏广告
    protected void showQuitAdv() {
        if (AdvertShowManager.isOtherAdDisable() || AdvertUtils.searchFirstAdvertByLocation("quitmulti") == null) {
            checkExit();
            return;
        }
        // Repeated calls while the ad is up are ignored until a callback clears the flag.
        if (isQuitAdvShowing) return;
        isQuitAdvShowing = true;
        CommonAdvertLoadHelper.showNewExpressAdv(this, "quitmulti", new NewTTExpressAdvHelper.TTExpressAdvListener() {
            @Override
            public void onSkip() {
                isQuitAdvShowing = false;
                finish();
            }

            @Override
            public void onNetworkError() {
                isQuitAdvShowing = false;
                finish();
            }
        });
    }


    /**
     * 显示加载对话框
     */
    protected void showLoadingDialog(String msg) {
        // Runs on the UI thread so callers on any thread can use it. Each call builds a new dialog
        // and stores it, so hideLoadDialog dismisses only the latest one.
        runOnUiThread(() -> {
            mLoadingDialog = DialogHelper.getInstance().createLoadingDialog(RootActivity.this, msg, false);
            mLoadingDialog.show();
        });
    }

    /**
     * 隐藏加载对话框
     */
    protected void hideLoadDialog() {
        runOnUiThread(() -> {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
                // Nulled so that a repeated hide does nothing.
                mLoadingDialog = null;
            }
        });
    }
}
