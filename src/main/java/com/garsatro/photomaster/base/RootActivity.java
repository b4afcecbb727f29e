package com.garsatro.photomaster.base;

import androidx.appcompat.app.AlertDialog;

import apache.rio.kluas_base.base.BaseActivity;

import com.garsatro.photomaster.widget.dialog.DialogHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * Base activity with analytics page tracking and a loading dialog.
 */
public abstract class RootActivity extends BaseActivity {
    private static final String TAG = RootActivity.class.getSimpleName();

    private AlertDialog mLoadingDialog;

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics onResume and onPause must be paired for every activity.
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
    }


    /**
     * 显示加载对话框
     */
    protected void showLoadingDialog(String msg) {
        // Posted to the UI thread so it can be called from any thread. Each call replaces the held
        // dialog, so pair show and hide one to one.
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
                // Cleared so that a repeated hide does nothing.
                mLoadingDialog = null;
            }
        });
    }
}
