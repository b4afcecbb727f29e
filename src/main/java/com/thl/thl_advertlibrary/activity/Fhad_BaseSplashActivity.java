package com.thl.thl_advertlibrary.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SPStaticUtils;
import com.garsatro.adv.AdvManagerAbstract;
import com.garsatro.adv.SPKey;
import com.garsatro.photomaster.base.RootBootActivity;
import com.syberel.advert_helper.adv.BaseSplashActivity;

/**
 * The splash screen: after onPrepare completes, the ad manager (AdvManagerAbstract, told of
 * this activity's restart, pause and destruction) asks for the agreement on the first start, fetches the app settings
 * and ad list, shows the "open" ad and then calls skip() (on the very first start
 * goGuideActivity() instead). While an agreement page is open (isOpenWeb) the splash waits and
 * goes on when the user comes back.
 */
public abstract class Fhad_BaseSplashActivity extends RootBootActivity {
    protected boolean isOpenWeb;
    private boolean isSkipPending;
    private AdvManagerAbstract mAdvManager;

    protected abstract int getLayoutResID();

    protected abstract void goGuideActivity();

    protected void onPrepare(BaseSplashActivity.PrepareCallBack callBack) {
    }

    public void initView() {
    }

    public void skip() {
        finish();
    }

    public void initSpannableString(TextView textView, String agreementStr) {
        textView.setText(agreementStr);
    }

    @Override
    protected int getLayoutId() {
        return getLayoutResID();
    }

    @Override
    protected void bindButterKnife() {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initView();
        // Without a skip view of the subclass's, the base's button shows the countdown in the
        // container's top-right corner.
        if (bt_confirm != null && bt_confirm.getParent() == null && rl_content != null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_END);
            rl_content.addView(bt_confirm, lp);
        }
    }

    @Override
    protected void initData() {
        onPrepare(this::startAdvert);
    }

    @Override
    protected void initListener() {
    }

    private void startAdvert() {
        if (mAdvManager != null || isFinishing()) return;
        mAdvManager = new AdvManagerAbstract(this) {
            @Override
            public ViewGroup getContainer() {
                return Fhad_BaseSplashActivity.this.rl_content;
            }

            @Override
            public TextView getSkipView() {
                return Fhad_BaseSplashActivity.this.bt_confirm;
            }

            @Override
            public boolean isNeedShowAgreement() {
                return true;
            }

            @Override
            public void initSpannableString(TextView view, String content) {
                Fhad_BaseSplashActivity.this.initSpannableString(view, content);
            }

            @Override
            public void onSkip() {
                goOn();
            }

            @Override
            public void onFinish() {
                finish();
            }
        };
        mAdvManager.onActivityCreated(this, null);
    }

    /** Back on screen (from a page or the settings): the manager checks again whether to go on. */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mAdvManager != null) mAdvManager.onActivityStarted(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdvManager != null) mAdvManager.onActivityPaused(this);
    }

    @Override
    protected void onDestroy() {
        if (mAdvManager != null) mAdvManager.onActivityDestroyed(this);
        super.onDestroy();
    }

    private void goOn() {
        if (isFinishing()) return;
        if (isOpenWeb) {
            isSkipPending = true;
            return;
        }
        if (SPStaticUtils.getBoolean(SPKey.IS_FIRST, true)) {
            SPStaticUtils.put(SPKey.IS_FIRST, false);
            goGuideActivity();
            finish();
        } else {
            skip();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isOpenWeb) {
            isOpenWeb = false;
            if (isSkipPending) {
                isSkipPending = false;
                goOn();
            }
        }
    }
}
