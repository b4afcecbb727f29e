/*
 * Runs an app's opening splash-ad flow from activity lifecycle callbacks. When the activity is
 * created, it either shows a privacy agreement dialog or continues at once; acceptance starts the
 * analytics SDKs and calls onPermissionGranted, which either refreshes the stored ad list from the
 * server or shows the first stored "open" ad. showAdvert picks a display path by advert type: a
 * CSJ splash load, an immediate skip, or a generic view with a five-second countdown. Each path
 * ends in skipOver, whose isSkiped guard posts onSkip at most once per instance. The flags
 * advertShowing and isShowingArgeement keep the dialog, the refresh and the ad display from
 * starting on top of each other.
 */
package com.garsatro.adv;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.mob.MobSDK;
import com.garsatro.photomaster.R;
import com.thl.thl_advertlibrary.config.AdvertConfig;
import com.thl.thl_advertlibrary.config.TTAdConfigManager;
import com.garsatro.photomaster.widget.DialogManager;
import com.thl.thl_advertlibrary.network.Fhad_HttpMethodUtils;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.permissions.PermissionTimer;
import com.garsatro.photomaster.bean.BaseEntity;
import com.garsatro.photomaster.net.retrofit.BaseObserver;
import com.thl.thl_advertlibrary.utils.AdvertUtils;
import com.thl.thl_advertlibrary.utils.Fhad_TimeCount;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

import java.util.List;
import java.util.Objects;

import org.litepal.LitePal;

public abstract class AdvManagerAbstract implements AdvertInterface {

    /**
     * Cleared in onActivityDestroyed; showAdvert checks it for null and returns early after that.
     */
    private FragmentActivity context;

    protected TextView bt_confirm;
    protected ViewGroup rl_content;

    /**
     * Only created by the generic-ad path in showAdvert, so it stays null for CSJ ads, type 6 and
     * the no-ad case.
     */
    Fhad_TimeCount mTimeCount;            // 简单的倒计时器

    private TTAdNative mTTAdNative;

    private boolean accept;
    /**
     * Set true before any ad display or first-run refresh. While it is true, onPermissionGranted
     * does nothing. skipOverImmediately and the countdown's finish clear it.
     */
    boolean advertShowing;
    boolean isActivityPaused;
    private boolean isSkiped;
    /**
     * Delay in ms that skipOver passes to postDelayed. showAdvert and skipOverImmediately both set
     * it to 0.
     */
    int skipTime = 200;      // 默认200ms延时跳过广告

    ShowAgreeDialog showAgreeDialog;
    private boolean isShowingArgeement;

    /**
     * Persisted under "adv_load_count" and incremented once for each showAdvert call that finds a
     * stored ad.
     */
    private int loadCount;
    public AdvManagerAbstract(FragmentActivity context) {
        this.context = context;
        loadCount = SPStaticUtils.getInt("adv_load_count", 0);
    }
    public int getAdvLoadCount(){
        return loadCount;
    }

    /**
     * Cancels the countdown and calls its onFinish directly. Does nothing when no generic ad
     * started a countdown.
     */
    private void stopTick() {
        if ( mTimeCount != null) {
            mTimeCount.cancel();
            mTimeCount.onFinish();
        }
    }

    // 倒计时
    private void startTick(int limitTime) {
        // Seconds become ms with a 1000 ms tick, e.g. 5 gives 5000 ms.
        long timeLimit = limitTime * 1000;
        (mTimeCount = new Fhad_TimeCount(timeLimit, 1000, new Fhad_TimeCount.TimeOutCallback() {
            @Override
            public void onFinish() {
                advertShowing = false;
                skipOver();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division rounds down, so 4999 ms remaining shows "4s".
                long time = millisUntilFinished / 1000;  // 转换ms为s
                if (bt_confirm != null)
                    bt_confirm.setText(time + "s");
            }
        })).start();
    }

    /**
     * Clears the flags and zeroes the delay so that onSkip is posted with no wait.
     */
    public void skipOverImmediately() {
        isActivityPaused = false;
        advertShowing = false;
        skipTime = 0;
        skipOver();
    }

    /**
     * 跳过广告
     */
    public synchronized void skipOver() {
        // Later calls are ignored, whether they come from the close callback, the skip button or
        // the countdown. isSkiped is never reset, so onSkip runs at most once.
        if (isSkiped) return;
        isSkiped = true;

        // rl_content must already be set by initAdvertViews, which runs in onActivityCreated.
        rl_content.postDelayed(this::onSkip, skipTime);
    }

    // 穿山甲广告
    private void showAdChuanshanjia(final AdvertModel model) {
        // Posted so the container has been laid out. If its size is still zero, the model's width
        // and height are used instead.
        rl_content.post(() -> {

            int height = rl_content.getHeight();
            int width = rl_content.getWidth();
            if (height == 0 || width == 0) {
                width = model.getWidth();
                height = model.getHeight();
            }

            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(model.getAdvert_param_1())
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(width, height)
                    .build();

            // The third argument is the load timeout in ms. Load and render failures both end the
            // splash at once.
            mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
                @Override
                public void onSplashLoadSuccess(CSJSplashAd splashAd) {
                    //收到广告物料成功
                }

                @Override
                public void onSplashLoadFail(CSJAdError csjAdError) {
                    skipOverImmediately();
                }

                @Override
                public void onSplashRenderSuccess(CSJSplashAd splashAd) {
                    if (splashAd == null) {
                        skipOverImmediately();
                        return;
                    }
                    // Replaces whatever the container held with the rendered splash view.
                    View view = splashAd.getSplashView();
                    rl_content.removeAllViews();
                    rl_content.addView(view);
                    splashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                        @Override
                        public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                            AdvertUtils.showAdvertRecord(context, model);
                        }

                        @Override
                        public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                            // Clicks are recorded through the same showAdvertRecord call as
                            // impressions.
                            AdvertUtils.showAdvertRecord(context, model);
                        }

                        @Override
                        public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
                            skipOverImmediately();
                        }
                    });
                }

                @Override
                public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                    skipOverImmediately();
                }
            }, 7000);

        });
    }

    // 广点通广告
    private void showAdGDT(final AdvertModel advert) {

        // Type-6 adverts display nothing and end the splash right away.
        skipOverImmediately();
    }

    public void showAdvert() {
        // Also stops calls that arrive from the refresh callback after onActivityDestroyed has
        // cleared context.
        if (context == null || context.isFinishing() || context.isDestroyed()) return;

        AdvertModel advert = AdvertUtils.searchFirstAdvertByLocation("open");
        if (advert != null) {
            // 记录广告位展示次数
            ++loadCount;
            SPStaticUtils.put("adv_load_count", loadCount);

            // Zero delay, so whichever path ends the splash moves on without waiting.
            skipTime = 0;
            if (advert.getAdvert_type() == 6) {
                this.advertShowing = true;
                showAdGDT(advert);
            } else if (advert.getAdvert_type() == 9) {

                // The skip button is hidden for type 9. The splash ends only through the SDK's
                // close or failure callbacks.
                if (bt_confirm != null)
                    bt_confirm.setVisibility(View.GONE);

                this.advertShowing = true;
                // advert_param_0 initialises the SDK. advert_param_1, read in showAdChuanshanjia,
                // is the slot code id.
                mTTAdNative = TTAdConfigManager.init(context, advert.getAdvert_param_0())
                        .createAdNative(context);

                PermissionTimer.checkPermission(context, advert);

                showAdChuanshanjia(advert);
            } else {
                // Requires rl_content to be a RelativeLayout and context to be an
                // AppCompatActivity, or the casts throw. The ad shows for 5 s, then the
                // countdown's onFinish skips.
                AdvertUtils.showAdvert(context, advert, ((RelativeLayout) rl_content));
                if (bt_confirm != null)
                    bt_confirm.setVisibility(View.VISIBLE);
                startTick(5);
                this.advertShowing = true;
                rl_content.setOnClickListener(v -> AdvertUtils.clickAdvert(((AppCompatActivity) context), advert));
            }
        } else {
            LogUtils.d("未获取到广告数据，直接跳过广告加载。。。");
            // No stored "open" ad ends the splash at once.
            skipOverImmediately();
        }
    }

    /**
     * 显示隐私协议
     */
    private void showAgreement() {
        // The instance is reused, but invoke rebuilds the view and dialog each time, so the
        // listeners below attach to the new buttons.
        if (showAgreeDialog == null) {
            showAgreeDialog = new ShowAgreeDialog().invoke();
        } else {
            showAgreeDialog.invoke();
        }
        Button btnOK = showAgreeDialog.getBtnOK();
        Button btnCancel = showAgreeDialog.getBtnCancel();
        AlertDialog dialog = showAgreeDialog.getDialog();

        btnOK.setOnClickListener(v -> {
            dialog.dismiss();

            // Accepting initialises Umeng, grants the Mob policy and persists acceptance, so later
            // launches skip the dialog. The ad flow then continues.
            UMConfigure.init(context, 1, "");


            MobSDK.submitPolicyGrantResult(true, null);
            SPStaticUtils.put("Accept_Agreement", true);

            onPermissionGranted();

            isShowingArgeement = false;
        });

        // Declining opens a second prompt. Confirming there reopens this dialog, and cancelling
        // there finishes via onFinish.
        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
            DialogManager.showAgreement(context, new DialogManager.OnConfirmListener() {
                @Override
                public void confirm() {
                    showAgreement();
                }

                @Override
                public void cancel() {
                    isShowingArgeement = false;
                    onFinish();
                }
            });
        });
    }

    private void initAdvertViews() {
        // The container is mandatory and a null throws with the message. The skip view may be
        // null.
        rl_content = Objects.requireNonNull(getContainer(), "广告加载容器不能为空，请指定");
        bt_confirm = getSkipView();
        if (bt_confirm != null) {
            bt_confirm.setOnClickListener(v -> {
                // 立即跳过，忽略之前的延时
                skipOverImmediately();
            });
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        initAdvertViews();
        accept = SPStaticUtils.getBoolean("Accept_Agreement", false);
        // The dialog appears only when isNeedShowAgreement is true and acceptance has not been
        // stored. Otherwise the same SDK setup as the OK button runs directly.
        if (isNeedShowAgreement() && !accept) {
            showAgreement();
            // Blocks onActivityStarted from starting the ad flow while the dialog is open.
            isShowingArgeement = true;
        } else {
            UMConfigure.init(context, 1, "");
            SPStaticUtils.put("Accept_Agreement", true);
            MobSDK.submitPolicyGrantResult(true, null);


            onPermissionGranted();
            isShowingArgeement = false;
        }
    }

    /**
     * 与用户交互的activity
     *
     * @param activity
     */
    @Override
    public void onActivityStarted(Activity activity) {
        // Right after creation this calls onPermissionGranted a second time. Once a display or
        // refresh has set advertShowing, that guard stops a repeat.
        if (!isShowingArgeement) {
            checkPermission();
        }
    }

    private void checkPermission() {
        onPermissionGranted();
    }

    protected void onPermissionDenied() {
        ToastUtils.showShort("您还有权限未授权，请授权后再操作！");
    }

    /**
     * After a version change it stores the new code and refreshes before showing. Otherwise it
     * shows the stored ad, or refreshes when none is stored.
     */
    private void onPermissionGranted() {
        if (!advertShowing) {            // 避免开屏和权限冲突
            if (isNewVersion()) {

                Log.d("ads", "444444444");
                int app_version = 2024052032;
                SPStaticUtils.put("last_app_version_code", app_version);

                advertShowing = true;
                updateAdvert();
            } else {

                Log.d("ads", "5555555");

                AdvertModel advert = AdvertUtils.searchFirstAdvertByLocation("open");
                if (advert == null) {
                    updateAdvert();
                } else {
                    showAdvert();
                }
            }
        }
    }

    /**
     * 判断是版本是否是最新
     *
     * @return ishiNewVersion
     */
    private boolean isNewVersion() {
        // A missing entry reads as 0, so a fresh install counts as a new version.
        return 2024052032 != SPStaticUtils.getInt("last_app_version_code", 0);
    }

    /**
     * 页面不可见
     *
     * @param activity
     */
    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        isActivityPaused = true;
    }

    /**
     * 页面销毁
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        // updateAdvert is called while context is still set, because it passes context to the SDK
        // calls. The showAdvert in its callback then returns early once context is null.
        stopTick();
        updateAdvert();
        LogUtils.d("更新广告。。。。");
        context = null;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    public void updateAdvert() {
        Log.d("ads", "222222");
        UMConfigure.preInit(context, null, null);
        UMConfigure.setLogEnabled(false);
        // Session continuation is 1000 * 40 = 40000 ms.
        MobclickAgent.setSessionContinueMillis(1000 * 40);

        // The OAID arrives asynchronously. Only after it arrives are the ad params set and the
        // list requested.
        UMConfigure.getOaid(context, new OnGetOaidListener() {
            @Override
            public void onGetOaid(String oaid) {
                AdvertConfig.initParam(context, oaid);

                Fhad_HttpMethodUtils.updateAdvert_v2(context, new BaseObserver<BaseEntity<List<AdvertModel>>>() {
                    @Override
                    public void onNext(BaseEntity<List<AdvertModel>> listBaseEntity) {
                        // The whole stored list is replaced: delete, then save. On error the old
                        // rows stay, and showAdvert uses them.
                        LitePal.deleteAll(AdvertModel.class);
                        Log.d("ads", listBaseEntity.getData().toString());
                        LitePal.saveAll(listBaseEntity.getData());

                        showAdvert();

                        Log.d("ads", "11111222222");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("ads", "11111333333"+e);
                        showAdvert();
                    }
                });

            }
        });

    }

    /**
     * Builds and shows the agreement dialog and exposes its buttons, so showAgreement can attach
     * listeners.
     */
    private class ShowAgreeDialog {
        private AlertDialog dialog;
        private Button btnOK;
        private Button btnCancel;

        public Button getBtnOK() {
            return btnOK;
        }

        public Button getBtnCancel() {
            return btnCancel;
        }

        public AlertDialog getDialog() {
            return dialog;
        }

        public ShowAgreeDialog invoke() {
            // Inserts the app name into the agreement text.
            String message = String.format(context.getString(R.string.fhad_app_agreement), AppUtils.getAppName());

            View view = LayoutInflater.from(context).inflate(R.layout.fhad_dialog_agreement, null, false);
            TextView tvAgreement = view.findViewById(R.id.fhad_tv_agreement);
            btnOK = view.findViewById(R.id.btn_ok);
            btnCancel = view.findViewById(R.id.btn_cancel);

            initSpannableString(tvAgreement,message);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(view);
            // Not cancelable, so only the two buttons can dismiss it.
            builder.setCancelable(false);
            dialog = builder.show();
            return this;
        }
    }
}
