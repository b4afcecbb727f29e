/*
 * Renders the signed-in user's header (name, avatar, VIP badge) and routes menu taps to support,
 * settings, sharing, update checks, privacy pages, logout, account deletion and withdrawal of
 * consent. Local state is shared through SPUtils: "login_info" and "share_info" are stored as
 * toString() text and parsed back with Gson, and getUserInfo repaints the header from that stored
 * text. On data init the share config and a device-ID login are requested; each login callback and
 * each UserMsg event refreshes the header, as does onResume. Logout and deletion wipe the stored
 * login, log in again by device ID and post a LogoutMsg. The fragment registers on EventBus in
 * initView and unregisters in onDestroyView.
 */
package com.garsatro.photomaster.ui.fragment;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import apache.rio.kluas_base.base.BaseFragment;
import apache.rio.kluas_base.bean.LoginBean;
import apache.rio.kluas_base.bean.response.Res_Share;
import apache.rio.kluas_base.bean.response.Res_UserInfo;
import apache.rio.kluas_base.bean.response.Res_login;
import apache.rio.kluas_base.utils.CleanDataUtils;
import apache.rio.kluas_base.utils.Lg;
import apache.rio.kluas_base.utils.PackageUtil;
import apache.rio.kluas_base.utils.SPUtils;
import apache.rio.kluas_base.utils.SizeUtil;
import apache.rio.kluas_third.qq.TencentHelper;
import apache.rio.kluas_third.qq.TencentListener;
import apache.rio.kluas_third.qq.bean.ShareBean;
import apache.rio.kluas_third.wx.WXchatListener;
import apache.rio.kluas_third.wx.event.WxPayMsg;
import apache.rio.kluas_third.wx.net.WxMgr;
import apache.rio.kluas_third.wx.net.WxRequest;
import apache.rio.kluas_update.bean.AppBean;
import apache.rio.kluas_update.bean.DataModel;
import apache.rio.kluas_update.net.AppHttpReq;
import apache.rio.kluas_update.retrofit.UpdateObserver;
import apache.rio.kluas_update.ui.DownloadActivity;
import apache.rio.kluas_update.utils.ApplicationUtil;
import apache.rio.kluas_update.utils.DisguiseMode;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.base.RootApp;
import com.garsatro.photomaster.bean.BaseEntity;
import com.garsatro.photomaster.bean.LogoutMsg;
import com.garsatro.photomaster.bean.UserMsg;
import com.garsatro.photomaster.bean.VipMsg;
import com.garsatro.photomaster.config.RootConfig;
import com.garsatro.photomaster.net.http.RequestMethod;
import com.garsatro.photomaster.net.retrofit.BaseObserver;
import com.garsatro.photomaster.ui.AboutUsActivity;
import com.garsatro.photomaster.ui.CustomerServiceActivity;
import com.garsatro.photomaster.ui.LoginActivity;
import com.garsatro.photomaster.ui.SuggestionActivity;
import com.garsatro.photomaster.widget.DialogManager;
import com.garsatro.photomaster.widget.dialog.DialogHelper;
import com.brimevex.screenrec.ScreenSettingActivity;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment {
    private static final String TAG = MineFragment.class.getSimpleName();

    /**
     * These views are injected by ButterKnife in onBindButterKnife and are usable only until
     * onUnBindButterKnife, so every callback that touches them must run while the view exists.
     */
    @BindView(R.id.iv_header)
    ImageView ivHeader;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_dec)
    TextView tvDec;
    @BindView(R.id.iv_header_vip)
    ImageView ivHeaderVip;
    @BindView(R.id.iv_destory)
    RelativeLayout ivDestory;
    @BindView(R.id.tv_logout)
    TextView tvLogout;
    @BindView(R.id.top_banner)
    ImageView topBanner;

    /**
     * Set by onBindButterKnife; onUnBindButterKnife dereferences it, so binding must happen before
     * unbinding.
     */
    private Unbinder unbinder;
    /**
     * Captured in initView from getContext(); contactQQService and the market and alias update
     * dialogs use it, while the other dialogs use the base class's mContext.
     */
    private Context context;
    /**
     * Holds the LoginBean that getUserInfo last parsed from "login_info"; it is only replaced
     * while the user is logged in.
     */
    private LoginBean userInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView(View view) {
        context = getContext();
        // Pairs with the unregister in onDestroyView; EventBus throws if the same subscriber is
        // registered twice, so the two calls must stay balanced across view recreation.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        // Both requests start together and neither waits for the other; the login callback
        // refreshes the header on its own.
        frecheShareAppInfo();
        reGoCodeLogin();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Repaints on every resume, so returning from LoginActivity or another screen shows the
        // current stored login state.
        getUserInfo();
    }

    @OnClick({R.id.iv_header, R.id.tv_logout, R.id.login_top_lay, R.id.vip_item_relay,
            R.id.menu_kefu,
            R.id.menu_share,
            R.id.menu_mode,
            R.id.menu_feedback,
            R.id.menu_updata, R.id.menu_list, R.id.menu_third,
            R.id.menu_about_me, R.id.menu_cancel_user_data, R.id.close_account})
    public void onViewClicked(View view) {
        // The header image and the top login area both go to goLogin, which does nothing once the
        // user is logged in and bound.
        switch (view.getId()) {
            case R.id.iv_header:
            case R.id.login_top_lay:
                goLogin();
                break;
            case R.id.menu_kefu:
                //联系客服
                readyGo(CustomerServiceActivity.class);
                break;
            case R.id.menu_mode:
                //录屏设置
                goRecordSetting();
                break;
            case R.id.menu_feedback:
                //意见反馈
                readyGo(SuggestionActivity.class);
                break;
            case R.id.vip_item_relay:
                goVip();
                break;
            case R.id.menu_share:
                //分享给朋友
                showShareDialog();
                break;
            case R.id.menu_updata:
                //检查更新
                checkUpdate();
                break;
            case R.id.menu_list:
                // Both privacy pages open in the in-app web page activity, with the given string
                // shown as the page title.
                Fhad_WebPageActivity.openActivity(mContext, "http://www.app-policy.example/collect-list.html", "隐私-收集清单");
                break;
            case R.id.menu_third:
                Fhad_WebPageActivity.openActivity(mContext, "http://www.app-policy.example/third-party.html", "隐私-三方共享");
                break;
            case R.id.menu_about_me:
                readyGo(AboutUsActivity.class);
                break;
            case R.id.menu_cancel_user_data:
                // Starts a two-dialog confirmation chain that ends by wiping all app data (recall,
                // then show, then initiateClearUserData).
                recall();
                break;
            case R.id.close_account:
                showUserDestoryDialog();
                break;
            case R.id.tv_logout:
                showLogoutDialog();
                break;
            default:
                break;
        }
    }

    private void frecheShareAppInfo() {
        RequestMethod.shareConfig(new BaseObserver<BaseEntity<Res_Share>>() {
            @Override
            public void onNext(BaseEntity<Res_Share> res_share) {
                // A failed response is only logged and leaves any share info saved earlier in
                // place.
                if (res_share == null || !res_share.isSuccess()) {
                    LogUtils.e(TAG, "get share error :" + res_share.toString());
                } else {
                    Res_Share bean = res_share.getData();
                    if (bean != null) {
                        LogUtils.d(TAG, "share info :" + bean.toString());
                        saveOrUpdateShareInfo(bean);
                    }
                }
            }
        });
    }

    private void saveOrUpdateShareInfo(Res_Share shareBean) {
        // showShareDialog parses this text with Gson as a ShareBean, so it only round-trips if
        // Res_Share.toString() yields JSON whose fields match ShareBean.
        SPUtils.put(mContext, "share_info", shareBean.toString());
    }

    private void initUserState() {
        // The VIP flag comes from SPUtils.isVip(), while the expiry text comes from the stored
        // LoginBean; the result is the expiry date followed by a fixed suffix.
        LoginBean loginBean = SPUtils.getUser();
        if (SPUtils.isVip()) {
            ivHeaderVip.setVisibility(View.VISIBLE);
            tvName.setTextColor(getResources().getColor(R.color.vip_color));
            tvDec.setText(loginBean.getVipExpireDate() + " 到期");
            tvDec.setTextColor(getResources().getColor(R.color.vip_color));
        } else {
            ivHeaderVip.setVisibility(View.GONE);
            tvName.setTextColor(getResources().getColor(R.color.black));
            tvDec.setText("更好的录屏，成为VIP享受特权");
            tvDec.setTextColor(getResources().getColor(R.color.black));
        }
    }

    private void contactQQService() {
        // Confirming opens QQ through the application context, then dismisses; cancelling only
        // dismisses.
        AlertDialog dialog = DialogHelper.getInstance().createKefuDialog(mContext, new DialogHelper.KefuCallback() {
            //确定
            @Override
            public void onKefu(AlertDialog mBindQQGroDialog) {
                TencentHelper.openQQ(context.getApplicationContext());
                mBindQQGroDialog.dismiss();
            }

            @Override
            public void onCancle(AlertDialog mBindQQGroDialog) {
                mBindQQGroDialog.dismiss();
            }
        });
        dialog.show();
        SizeUtil.setDialogSize(dialog, RootConfig.DIALOG_WIDTH, 230);
    }

    private void goLogin() {
        // Navigates only when the user is not logged in or not bound; for a fully bound user a tap
        // is ignored.
        if (!isLogin() || !isBindUser()) {
            readyGoThenKill(LoginActivity.class);
        }
    }

    private void goRecordSetting() {
        readyGo(ScreenSettingActivity.class);
    }

    private void goVip() {
        // VIP handling lives in whichever subscriber receives VipMsg on the default bus; this
        // fragment only posts it.
        EventBus.getDefault().post(new VipMsg());
    }

    private void showLoginDialog() {
        // Prompts for login; the OK button goes to LoginActivity and cancel only closes the
        // dialog.
        DialogHelper.Builder builder = new DialogHelper.Builder();
        builder.setTitle("温馨提示");
        builder.setMessage("为了确保您的VIP权益，请登录账号后再体验");
        builder.setShowMessage(true);
        builder.setOkText("立即登录");
        AlertDialog dialog = DialogHelper.getInstance().createNotifyDialog(mContext, builder, new DialogHelper.NotifyCallback() {
            @Override
            public void onOk(AlertDialog mNotifyQQGroDialog) {
                readyGoThenKill(LoginActivity.class);
                mNotifyQQGroDialog.dismiss();
            }

            @Override
            public void onCancle(AlertDialog mNotifyQQGroDialog) {
                mNotifyQQGroDialog.dismiss();
            }
        });
        dialog.show();
        SizeUtil.setDialogSize(dialog, RootConfig.DIALOG_WIDTH, 230);
    }

    /**
     * Delivered on the main thread, so it may touch views directly; getUserInfo still checks that
     * the view exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveUserMsg(UserMsg userMsg) {
        LogUtils.d(TAG, "receive usermsg");
        getUserInfo();
    }


    private void getUserInfo() {
        // Network callbacks can arrive after the view is destroyed; with no view the ButterKnife
        // fields are unbound, so painting stops here.
        if (getView() == null) {
            return;
        }
        boolean isLogin = isLogin();
        boolean userOk = isBindUser();
        // The VIP colours and text are applied first; the branches below then override the name,
        // avatar and visibility, but leave tvDec's colour as initUserState set it.
        initUserState();
        if (isLogin) {
            // An empty LoginBean's text is the default, so Gson always has something to parse even
            // before any login has been stored.
            String userinfo = (String) SPUtils.get(mContext, "login_info", new LoginBean().toString());
            userInfo = new Gson().fromJson(userinfo, LoginBean.class);
            // Logged in but not bound: show the default name and avatar, and hide the VIP badge,
            // delete-account and logout controls.
            if (!userOk) {
                //未绑定用户
                tvName.setText(R.string.me_setting_login_default);
                ivHeader.setImageResource(R.mipmap.icon_touxiang);
                ivHeaderVip.setVisibility(View.GONE);
                ivDestory.setVisibility(View.GONE);
                tvLogout.setVisibility(View.GONE);
            } else {
                //已经登录
                if (TextUtils.isEmpty(userInfo.getToken())) {
                    tvName.setText(R.string.me_setting_login_default);
                } else {
                    String name = userInfo.getNickname();
                    if (!TextUtils.isEmpty(name)) {
                        tvName.setText(name);
                    } else {
                        tvName.setText("------");
                    }
                    String headUrl = userInfo.getAvatar();
                    if (!TextUtils.isEmpty(headUrl)) {
                        // Glide.with(this) ties the load to the fragment's lifecycle and
                        // CircleCrop makes the avatar round; with no URL the previous image is
                        // kept.
                        Glide.with(this)
                                .load(headUrl)
                                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                .into(ivHeader);
                    }
                }
                ivDestory.setVisibility(View.VISIBLE);
                tvLogout.setVisibility(View.VISIBLE);
                // Recolours the name from the stored bean's VIP flag, overriding the colour
                // initUserState chose from SPUtils.isVip().
                showItemView(userInfo.getIsVip());
            }
        } else {
            //未曾登录
            ivDestory.setVisibility(View.INVISIBLE);
            tvLogout.setVisibility(View.GONE);
            ivHeader.setImageResource(R.mipmap.icon_touxiang);
            tvName.setText(R.string.me_setting_login_default);
            tvName.setTextColor(getResources().getColor(R.color.black));
            tvDec.setText("更好的录屏，成为VIP享受特权");
        }
        // The header image is tappable only when logged out; login_top_lay stays clickable, and
        // goLogin makes its own check.
        ivHeader.setClickable(!isLogin);
        ivHeader.setEnabled(!isLogin);

    }

    private void showItemView(boolean isVip) {
        // VIP users get the VIP colour, all others black; only the name's colour changes.
        tvName.setTextColor(isVip ? getResources().getColor(R.color.vip_color) : getResources().getColor(R.color.black));
    }

    private void showShareDialog() {
        //微信好友，朋友圈，QQ好友，QQ空间
        String result = (String) SPUtils.get(mContext, "share_info", new ShareBean().toString());
        ShareBean bean = new Gson().fromJson(result, ShareBean.class);
        LogUtils.d(TAG, "showShareDialog  info :" + bean.toString());
        if (bean.isEmpty()) {
            //没有分享数据
            return;
        }

        AlertDialog dialog = DialogHelper.getInstance().createShareDialog(mContext, new DialogHelper.ShareCallback() {
            @Override
            public void onWX(AlertDialog mShareDialog) {
                //微信分享
                WxRequest.goShare(mContext, bean, 0, wXchatListener);
                mShareDialog.dismiss();
            }

            @Override
            public void onPYQ(AlertDialog mShareDialog) {
                //朋友圈
                WxRequest.goShare(mContext, bean, 1, wXchatListener);
                mShareDialog.dismiss();
            }

            @Override
            public void onQQ(AlertDialog mShareDialog) {
                //QQ分享
                Bundle bundle = new Bundle();
                // This re-reads and re-parses the stored share info instead of using the outer
                // bean, so it reflects whatever is stored when the button is pressed.
                String result = (String) SPUtils.get(mContext, "share_info", new ShareBean().toString());
                ShareBean bean = new Gson().fromJson(result, ShareBean.class);
                LogUtils.d(TAG, "sharestr: " + result);
                LogUtils.d(TAG, "bean: " + bean.toString());
                // These keys and values are handed to TencentHelper.toTencentShare unchanged,
                // together with tencentListener for the outcome.
                bundle.putInt("req_type", 1);
                bundle.putString("title", bean.getTitle());
                bundle.putString("summary", bean.getDescription());
                bundle.putString("targetUrl", bean.getUrl());
                bundle.putString("imageUrl", bean.getIcon());
                bundle.putString("appName", getString(R.string.app_name));
                bundle.putInt("cflag", 2);
                TencentHelper.toTencentShare(getActivity(), tencentListener, bundle);
                mShareDialog.dismiss();
            }

            @Override
            public void onQZone(AlertDialog mShareDialog) {
                //QQ空间
                mShareDialog.dismiss();
            }

            @Override
            public void onCancle(AlertDialog mShareDialog) {
                mShareDialog.dismiss();
            }
        });
        dialog.show();
        SizeUtil.setDialogSize(dialog, RootConfig.DIALOG_WIDTH);
    }

    /**
     * QQ share outcomes are only logged; the user sees no message either way.
     */
    private TencentListener tencentListener = new TencentListener() {
        @Override
        public void onSuccess(String s) {
            super.onSuccess(s);
            LogUtils.d(TAG, "onSuccess :" + "qq share result:" + s);
        }

        @Override
        public void onFailed(Exception e) {
            Log.e(TAG, "qq error:" + e.getMessage());
        }

    };

    /**
     * Shared by direct share calls and by onReceiveWxEvent; it shows the success text or the
     * exception message as a short toast.
     */
    private WXchatListener wXchatListener = new WXchatListener() {
        @Override
        public void onSuccess(String s) {
            super.onSuccess(s);
            LogUtils.d(TAG, "wxshare,onSuccess :" + s);
            ToastUtils.showShort(s);
        }

        @Override
        public void onFailed(Exception e) {
            LogUtils.d(TAG, "wxshare,onFailed :" + e.getMessage());
            ToastUtils.showShort(e.getMessage());
        }
    };


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveWxEvent(WxPayMsg msg) {
        WxMgr.handlerResp(msg.getResp(), wXchatListener);
    }

    private void showLogoutDialog() {
        // The right-hand button confirms logout and the left one only closes the dialog.
        DialogHelper.Builder builder = new DialogHelper.Builder();
        builder.setTitle("退出登录");
        builder.setMessage("退出后下次进入应用需要重新登录账号！");
        builder.setShowMessage(true);
        builder.setCancelText("我再想想");
        builder.setOkText("确定退出");
        AlertDialog dialog = DialogHelper.getInstance().createChooseDialog(mContext, builder, new DialogHelper.MsgCallback() {
            @Override
            public void onLeft(AlertDialog mChooseQQGroDialog) {
                mChooseQQGroDialog.dismiss();
            }

            @Override
            public void onRight(AlertDialog mChooseQQGroDialog) {
                goLogout();
                mChooseQQGroDialog.dismiss();
            }
        });
        dialog.show();
        SizeUtil.setDialogSize(dialog, RootConfig.DIALOG_WIDTH, 255);

    }

    private void showUserDestoryDialog() {
        // The right-hand button confirms account deletion, which only clears local state if the
        // server reports success.
        DialogHelper.Builder builder = new DialogHelper.Builder();
        builder.setTitle("注销账户");
        builder.setMessage("账户注销后，账户相关信息如会员等将删除，且不可恢复，请慎重考虑。");
        builder.setShowMessage(true);
        builder.setCancelText("我再想想");
        builder.setOkText("确定注销");
        AlertDialog dialog = DialogHelper.getInstance().createChooseDialog(mContext, builder, new DialogHelper.MsgCallback() {
            @Override
            public void onLeft(AlertDialog mChooseQQGroDialog) {
                mChooseQQGroDialog.dismiss();
            }

            @Override
            public void onRight(AlertDialog mChooseQQGroDialog) {
                goDestory();
                mChooseQQGroDialog.dismiss();
            }
        });
        dialog.show();
        SizeUtil.setDialogSize(dialog, RootConfig.DIALOG_WIDTH, 255);
    }

    private void goLogout() {
        // The server logout is sent without a callback; local state is cleared at once and a
        // device-ID login follows, so its token is written over the emptied "login_info".
        RequestMethod.doLogout();
        LogUtils.d("goLogout");
        clearLoginInfo("账号已退出");
        goCodeLogin();
    }

    private void goCodeLogin() {
        //拉起登录
        RequestMethod.Login(PackageUtil.getInstance().getDeviceId(mContext), new BaseObserver<BaseEntity<Res_login>>() {
            @Override
            public void onNext(BaseEntity<Res_login> res_login) {
                // getData() is read before isSuccess() is checked, but it is only used when the
                // response succeeded and the data is non-null.
                Res_login bean = res_login.getData();
                if (!res_login.isSuccess()) {
                    LogUtils.d("登录异常，请换其他方式登录");
                } else {
                    if (bean != null) {
                        //更新token，保存信息
                        updateLoginTokenState(bean);
                    }
                }
                getUserInfo();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A network error falls through to reGoCodeLogin, whose own onError only repaints,
                // so this retry happens once per call.
                reGoCodeLogin();
            }
        });
    }

    private void updateLoginTokenState(Res_login res_login) {
        if (res_login == null) {
            return;
        }
        // Builds a fresh LoginBean from the login response, replacing every previously stored
        // field; saveLoginState later merges the profile into it.
        LoginBean loginBean = new LoginBean();
        loginBean.updateLogin(res_login);
        LogUtils.d("login info updated");
        SPUtils.put(mContext, "login_info", loginBean.toString());
    }

    private void reGoCodeLogin() {
        // Unlike goCodeLogin, a successful response is not stored here; it only triggers
        // checkUserInfo, which refreshes the profile into "login_info".
        RequestMethod.Login(PackageUtil.getInstance().getDeviceId(mContext), new BaseObserver<BaseEntity<Res_login>>() {
            @Override
            public void onNext(BaseEntity<Res_login> res_login) {
                Res_login bean = res_login.getData();
                if (!res_login.isSuccess()) {
                    LogUtils.d("登录异常，请换其他方式登录");
                } else {
                    if (bean != null) {
                        checkUserInfo();
                    }
                }
                getUserInfo();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                getUserInfo();
            }
        });
    }

    public void checkUserInfo() {
        // Three outcomes: success merges the profile into storage, an invalid token clears the
        // login and requests a new one, and anything else is only logged.
        RequestMethod.baseInfo(new BaseObserver<BaseEntity<Res_UserInfo>>() {
            @Override
            public void onNext(BaseEntity<Res_UserInfo> userInfo) {
                if (userInfo.isSuccess()) {
                    Res_UserInfo bean = userInfo.getData();
                    saveLoginState(mContext, bean);
                } else if (userInfo.isInvalid()) {
                    //token异常
                    SPUtils.clearLogin();
                    goCodeLogin();
                } else {
                    LogUtils.d("checkUserInfo isUnauthorized:" + userInfo.toString());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LogUtils.d("checkUserInfo Throwable:" + e.toString());
            }
        });
    }

    private void saveLoginState(Context context, Res_UserInfo bean) {
        // A null profile leaves the stored login untouched.
        if (bean == null) {
            return;
        }
        String userinfo = (String) SPUtils.get(context, "login_info", new LoginBean().toString());
        // Merges into the stored bean rather than a new one, so the token saved by the login call
        // survives.
        LoginBean loginBean = new Gson().fromJson(userinfo, LoginBean.class);
        loginBean.updateUserInfo(bean);
        // Only status "2" counts as VIP: "2" gives true, while "1" or null give false, because
        // "2".equals(null) is false.
        loginBean.setIsVip("2".equals(bean.getStatus()));
        loginBean.setAvailable_times(bean.getAvailable_times());
        // Both the expiry date and the expiry text take the same vip_expire_date value.
        loginBean.setVipExpireDate(bean.getVip_expire_date());
        loginBean.setVipExpireText(bean.getVip_expire_date());
        SPUtils.put(mContext, "login_info", loginBean.toString());
        LogUtils.d("LoginActivity", "login state saved");
    }

    private void goDestory() {
        // Only a successful response clears local login data and logs in again; a non-success
        // response is only logged and the account stays as it is.
        RequestMethod.cancel(new BaseObserver<BaseEntity>() {
            @Override
            public void onNext(BaseEntity baseResponseBean) {
                LogUtils.d(TAG, "goDestory user :" + baseResponseBean.toString());
                if (baseResponseBean.isSuccess()) {
                    clearLoginInfo("账号已注销");
                    goCodeLogin();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A network failure only shows a toast; local login data is kept.
                ToastUtils.showShort("网络不好，账号注销失败，请重新尝试");
                LogUtils.e("wechat server, 服务器 error : " + e.getMessage());
            }
        });
    }

    private void clearLoginInfo(String tips) {
        ToastUtils.showShort(tips);
        // Overwrites the key with an empty bean's text instead of removing it, so later Gson
        // parsing in getUserInfo still gets a value.
        SPUtils.put(mContext.getApplicationContext(), "login_info", new LoginBean().toString());
        getUserInfo();
        // Posts LogoutMsg so that other subscribers can react to the cleared login.
        notifyUser();
    }

    private void notifyUser() {
        EventBus.getDefault().post(new LogoutMsg());
    }

    private void showClearDialog() {
        DialogHelper.Builder builder = new DialogHelper.Builder();
        builder.setTitle("清除缓存");
        // clearCache() runs while the message is built, so the cache is deleted before the dialog
        // appears, and the size shown is the size measured before deleting.
        builder.setMessage(getResources().getString(R.string.setting_clear_cache, clearCache()));
        builder.setShowMessage(true);
        builder.setOkText("好的");
        AlertDialog dialog = DialogHelper.getInstance().createNotifyDialog(mContext, builder, new DialogHelper.NotifyCallback() {
            @Override
            public void onOk(AlertDialog mNotifyQQGroDialog) {
                mNotifyQQGroDialog.dismiss();
            }

            @Override
            public void onCancle(AlertDialog mNotifyQQGroDialog) {
                mNotifyQQGroDialog.dismiss();
            }
        });
        dialog.show();
        SizeUtil.setDialogSize(dialog, RootConfig.DIALOG_WIDTH, 230);
    }

    private String clearCache() {
        // If measuring the size throws, "0K" is returned; if measuring succeeds but clearing
        // throws, the measured size is returned even though nothing was cleared.
        String cacheSize = "0K";
        try {
            cacheSize = CleanDataUtils.getTotalCacheSize(getContext());
            CleanDataUtils.clearAllCache(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheSize;
    }

    private void checkUpdate() {
        LogUtils.d(TAG, "checkUpdate !");
        HashMap<String, String> params = new HashMap();
        // The server is queried with this app's package name and channel.
        params.put("appname", PackageUtil.getInstance().getPackageName());
        params.put("channel", PackageUtil.getInstance().getChannel());
        AppHttpReq.getUpdateVerison(params, new UpdateObserver<DataModel<AppBean>>() {
            @Override
            public void onNext(DataModel<AppBean> appDataModel) {
                if (appDataModel.isSuccess()) {
                    AppBean bean = appDataModel.getData();
                    Lg.d(TAG, "update bean :" + bean);
                    // A successful response with no data is treated as "already up to date".
                    if (bean == null) {
                        showUpdateDialog();
                        return;
                    }
                    int verisonCode = bean.getVersionCode();
                    int curVersion = PackageUtil.getInstance().getVersionCode();
                    Lg.d(TAG, "verisonCode :" + verisonCode + ",curVersion : " + curVersion);
                    // Worked case: a server versionCode of 12 against a current 10 takes this
                    // branch, while 10 against 10 shows the up-to-date dialog.
                    if (verisonCode > curVersion) {
                        //isUpdate：1直接下载；0弹窗更新；2应用市场更新
                        String isUpdate = bean.getIsUpdate();
                        String isOut = bean.getIsOut();
                        LogUtils.d(TAG, "isupdate :" + isUpdate + ",isOut : " + isOut);
                        // isOut is checked before isUpdate; "1" suppresses every prompt. Calling
                        // equalsIgnoreCase on the literal also makes a null field just fail the
                        // match.
                        if ("1".equalsIgnoreCase(isOut)) {
                            //不提示更新
                            return;
                        }
                        // "1" opens the download screen directly, "0" asks first, "2" goes to the
                        // app market, and any other value does nothing.
                        if ("1".equalsIgnoreCase(isUpdate)) {
                            updateApp(bean);
                        } else if ("0".equalsIgnoreCase(isUpdate)) {
                            showVersonUpdateDialog(bean);
                        } else if ("2".equalsIgnoreCase(isUpdate)) {
                            showThirdUpdateDialog(bean);
                        }
                    } else {
                        showUpdateDialog();
                    }
                } else {
                    showUpdateDialog();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Network errors also show the "already latest" dialog, so the user gets the same
                // message as when no update exists.
                showUpdateDialog();
                Log.e(TAG, "update e: :" + e.getMessage());
            }
        });

    }

    private void showThirdUpdateDialog(final AppBean appBean) {
        //市场更新
        final DialogHelper.Builder builder = new DialogHelper.Builder();
        builder.setTitle("版本更新");
        builder.setMessage(appBean.getDescription());
        builder.setShowMessage(true);
        builder.setCancelText("稍后更新");
        builder.setOkText("立即更新");
        AlertDialog dialog = DialogHelper.getInstance().createChooseDialog(context, builder, new DialogHelper.MsgCallback() {
            @Override
            public void onRight(AlertDialog mChooseQQGroDialog) {
                // Opens the market through ApplicationUtil using the package list sent by the
                // server.
                ApplicationUtil.downloadFromMarket(context, appBean.getMarketPackages());
                mChooseQQGroDialog.dismiss();
            }

            @Override
            public void onLeft(AlertDialog mChooseQQGroDialog) {
                mChooseQQGroDialog.dismiss();
            }
        });
        dialog.show();
        SizeUtil.setDialogSize(dialog, RootConfig.DIALOG_WIDTH, 255);
    }

    private void showAliasDialog() {
        final DialogHelper.Builder builder = new DialogHelper.Builder();
        builder.setTitle("版本更新");
        builder.setMessage("当前处于更改图标模式下，为了确保App正常更新，需要以下两步:\n1、先切换到默认模式\n2、退出应用后重新进入应用即可完成升级");
        builder.setShowMessage(true);
        builder.setOkText("确认切换");
        AlertDialog dialog = DialogHelper.getInstance().createNotifyDialog(context, builder, new DialogHelper.NotifyCallback() {
            @Override
            public void onOk(AlertDialog mChooseQQGroDialog) {
                // Calls DisguiseMode.setAlias with 0 on confirm; cancelling leaves the current
                // mode unchanged.
                DisguiseMode.setAlias(mContext, 0);
                mChooseQQGroDialog.dismiss();
            }

            @Override
            public void onCancle(AlertDialog mChooseQQGroDialog) {
                mChooseQQGroDialog.dismiss();
            }
        });
        dialog.show();
        // Sized with fixed numbers rather than RootConfig.DIALOG_WIDTH, unlike the other dialogs.
        SizeUtil.setDialogSize(dialog, 260, 300);
    }


    private void showUpdateDialog() {
        // The message reports this build's version name from PackageUtil.
        String name = PackageUtil.getInstance().getVersionName();
        final DialogHelper.Builder builder = new DialogHelper.Builder();
        builder.setTitle("版本更新");
        builder.setMessage("当前版本已是最新版本，无需更新！谢谢您！版本:" + name);
        builder.setShowMessage(true);
        builder.setOkText("好的");
        AlertDialog dialog = DialogHelper.getInstance().createConfirmDialog(mContext, builder, new DialogHelper.OkMsgCallback() {
            @Override
            public void onOk(AlertDialog mNotifyQQGroDialog) {
                mNotifyQQGroDialog.dismiss();
            }
        });
        dialog.show();
        SizeUtil.setDialogSize(dialog, RootConfig.DIALOG_WIDTH, 230);
    }

    private void updateApp(AppBean bean) {
        // Without a download URL nothing happens; the user gets no message.
        if (!TextUtils.isEmpty(bean.getAppUrl())) {
            Bundle bundle = new Bundle();
            // These values are passed as extras to DownloadActivity under the keys shown.
            bundle.putString("Version", bean.getVersion());
            bundle.putString("Description", bean.getDescription());
            bundle.putString("AppUrl", bean.getAppUrl());
            bundle.putString("VersionTime", bean.getVersionTime());
            bundle.putString("markets", bean.getMarketPackages());
            bundle.putString("md5", bean.getMd5());
            LogUtils.d(TAG, "go download");
            readyGo(DownloadActivity.class, bundle);
        }
    }

    private void showVersonUpdateDialog(final AppBean bean) {
        final DialogHelper.Builder builder = new DialogHelper.Builder();
        builder.setTitle("版本更新");
        builder.setMessage(bean.getDescription());
        builder.setShowMessage(true);
        builder.setCancelText("稍后更新");
        builder.setOkText("立即更新");
        AlertDialog dialog = DialogHelper.getInstance().createChooseDialog(mContext, builder, new DialogHelper.MsgCallback() {
            @Override
            public void onRight(AlertDialog mChooseQQGroDialog) {
                // Confirming goes through updateApp, so an empty download URL means nothing opens.
                updateApp(bean);
                mChooseQQGroDialog.dismiss();
            }

            @Override
            public void onLeft(AlertDialog mChooseQQGroDialog) {
                mChooseQQGroDialog.dismiss();
            }
        });
        dialog.show();
        SizeUtil.setDialogSize(dialog, RootConfig.DIALOG_WIDTH, 255);
    }

    @Override
    protected void onBindButterKnife(View view) {
        // Keeps the Unbinder so that onUnBindButterKnife can release the view references.
        unbinder = ButterKnife.bind(this, view);
    }

    @Override
    protected void onUnBindButterKnife() {
        unbinder.unbind();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.d(TAG, "onDestroyView");
        // Unregisters after the view is gone, so no UserMsg or WxPayMsg reaches the unbound views.
        EventBus.getDefault().unregister(this);
    }

    private void recall() {
        // First confirmation; confirm opens the second dialog and cancel does nothing.
        DialogManager.showXm(getActivity(), "撤回同意", "若您撤回对内容中心隐私政策的同意，我们将会停止收集您的个人信息，并按照适用法律法规的期限内删除该应用所收集的个人信息，若您撤回同意，则视为您不同意我们继续向您提供基于收集数据的基础服务，是否撤回同意？", new DialogManager.OnConfirmListener() {
            @Override
            public void confirm() {
                show();
            }

            @Override
            public void cancel() {

            }
        });
    }

    private void show() {
        // Second confirmation; only confirming here starts the data wipe.
        DialogManager.showXmTrue(getActivity(), "无法继续使用应用", "由于您不同意我们继续向您提供基于收集数据的基础服务，您将无法使用内容中心，是否确认撤回对内容中心隐私政策的同意？", new DialogManager.OnConfirmListener() {
            @Override
            public void confirm() {
                initiateClearUserData();
            }

            @Override
            public void cancel() {

            }
        });
    }

    private void initiateClearUserData() {
        // Worked timing: the progress dialog shows for 1000 ms, then a toast, then message 101 is
        // sent 1000 ms later, so clearing starts about two seconds after confirming.
        final ProgressDialog loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage("清除中，请稍后。。。");
        loadingDialog.show();

        //延时后关闭加载框
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                ToastUtils.showShort("已清除用户数据");
                //清除应用数据
                mhandler.sendEmptyMessageDelayed(101, 1000);
            }
        }, 1000);
    }

    /**
     * Handler(Callback) binds to the looper of the thread that constructs the fragment, normally
     * the main thread. It acts only on what == 101 and returns true for every message, so none is
     * handled further.
     */
    private Handler mhandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 101) {
                //清除应用数据
                ((ActivityManager) RootApp.getContext().getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
            }
            return true;
        }
    });

}
