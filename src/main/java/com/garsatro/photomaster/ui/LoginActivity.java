/*
 * Runs the login screen, with three ways in: phone plus SMS code, QQ, and WeChat. Each path ends
 * in a bind request whose successful reply is merged into the JSON stored under "login_info",
 * after which MainActivity opens and this screen closes. The phone path has two steps: goGetCode
 * registers the SMS handler, and the later verify result from goPhoneLogin calls goCodeLogin.
 * WeChat results come back through EventBus into onReceiveWxEvent, so registration in initView and
 * removal in onDestroy must stay paired.
 */
package com.garsatro.photomaster.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import apache.rio.kluas_base.bean.LoginBean;
import apache.rio.kluas_base.bean.request.Req_login;
import apache.rio.kluas_base.bean.response.Res_UserInfo;
import apache.rio.kluas_base.utils.PackageUtil;
import apache.rio.kluas_base.utils.SPUtils;
import apache.rio.kluas_third.qq.TencentHelper;
import apache.rio.kluas_third.qq.TencentListener;
import apache.rio.kluas_third.qq.bean.QQUserInfo;
import apache.rio.kluas_third.wx.WXchatListener;
import apache.rio.kluas_third.wx.bean.WXUserInfo;
import apache.rio.kluas_third.wx.event.WxMsg;
import apache.rio.kluas_third.wx.net.WxMgr;
import apache.rio.kluas_third.wx.net.WxRequest;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.meltenix.imagepicker.utils.SimpleUtils;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.base.RootActivity;
import com.garsatro.photomaster.bean.BaseEntity;
import com.garsatro.photomaster.net.http.RequestMethod;
import com.garsatro.photomaster.net.retrofit.BaseObserver;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends RootActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();

    @BindView(R.id.iv_top_icon)
    ImageView ivTopIcon;
    @BindView(R.id.al_et_phone)
    EditText alEtPhone;
    @BindView(R.id.al_btn_code)
    TextView alBtnCode;
    @BindView(R.id.al_et_psw)
    EditText alEtPsw;
    @BindView(R.id.al_btn_login)
    TextView alBtnLogin;
    @BindView(R.id.tv_secret_privacy)
    TextView tvSecretPrivacy;
    @BindView(R.id.tv_user_privacy)
    TextView tvUserPrivacy;
    @BindView(R.id.it_img_wx)
    ImageView itImgWx;
    @BindView(R.id.it_img_qq)
    ImageView itImgQq;
    @BindView(R.id.it_ll_login)
    LinearLayout itLlLogin;
    @BindView(R.id.checkbox_agree)
    CheckBox mChecked;
    @BindView(R.id.it_tv_jump)
    TextView itTvJump;
    /**
     * Set in bindButterKnife and released in onDestroy, which nulls every bound view field.
     */
    private Unbinder unbinder;
    /**
     * Assigned in initView. The SMS, QQ and WeChat callbacks, device-id lookups and the preference
     * write all use it, so none of them may run before initView.
     */
    private Context mContext;
    private long exitTime = 0;

    /**
     * Handed to TencentHelper by goQQLogin. On success it builds a Req_login with code "qq" and
     * the openid as account, then binds it on the server.
     */
    private TencentListener tencentListener = new TencentListener() {
        @Override
        public void onFailed(Exception exc) {
            LogUtils.e(TAG, "qq third error:" + exc.getMessage());
            ToastUtils.showShort("QQ登录异常,请换其他方式登录");
        }

        @Override
        public void onLoginSuccess(QQUserInfo userInfo, String openid) {
            super.onLoginSuccess(userInfo, openid);
            Req_login bean = new Req_login();
            bean.setAvatar(userInfo.getFigureurl_qq_1());
            bean.setNickname(userInfo.getNickname());
            bean.setAccount(openid);
            bean.setDevice_id(PackageUtil.getInstance().getDeviceId(mContext));
            bean.setCode("qq");

            showLoadingDialog("正在登录中。。。");
            // Every branch, onError included, hides the loading dialog shown just above. Only
            // isSuccess saves the login and leaves the screen. An isInvalid reply only shows a
            // toast.
            RequestMethod.BindThirdUser(bean, new BaseObserver<BaseEntity<Res_UserInfo>>() {
                @Override
                public void onNext(BaseEntity<Res_UserInfo> data) {
                    if (data.isSuccess()) {
                        Res_UserInfo dataInfo = data.getData();
                        ToastUtils.showShort("QQ登录成功");
                        // The login state is stored before readyGoThenKill closes this screen.
                        saveLoginState(LoginActivity.this, dataInfo);
                        hideLoadDialog();
                        readyGoThenKill(MainActivity.class);
                    } else if (data.isInvalid()){
                        hideLoadDialog();
                        ToastUtils.showShort("Token 过期");
                    }else {
                        hideLoadDialog();
                        LogUtils.d(TAG, "qq server,error : " + data.toString());
                        ToastUtils.showShort("QQ登录异常,请换其他方式登录");
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    hideLoadDialog();
                    ToastUtils.showShort("QQ服务器异常，请换其他方式登录");
                    new Exception(TAG + ": qq onError ").printStackTrace();
                    LogUtils.e("qq setvice onError  : " + e.getMessage());
                }
            });

        }

    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Carries on through onGranted even when some permissions are denied. This screen also asks
     * for an empty permission list.
     */
    @Override
    protected void onDenied(List<String> deniedList) {
        super.onDenied(deniedList);
        onGranted();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected String[] initPermissionList() {
        return new String[0];
    }

    @Override
    protected void bindButterKnife() {
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mContext = LoginActivity.this;
        // Needed so onReceiveWxEvent receives WeChat results. The matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        initQuitAdv();
    }

    @OnClick(R.id.al_btn_code)
    public void onAlBtnCodeClicked() {
        goGetCode();

    }

    /**
     * Only the phone field is checked here: it must be non-empty and pass SimpleUtils.isMobile.
     * The agreement checkbox is checked later, at login.
     */
    private void goGetCode() {
        if (alEtPhone.getText().toString().equals("")) {
            Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else if (!SimpleUtils.isMobile(alEtPhone.getText().toString())) {
            Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        } else {
            // The countdown on the code button gets only a weak reference to the button, with
            // arguments 60 and 1. Then the code is requested.
            SimpleUtils.startTimer(new WeakReference<TextView>(alBtnCode), "获取验证码", 60, 1);
            sendCode(alEtPhone.getText().toString());
        }
    }

    private void sendCode(String phone) {
        // afterEvent does its UI work through runOnUiThread rather than touching views directly.
        EventHandler eventHandler = new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                Log.d(TAG, "result = " + result);
                // -1: callback completed successfully
                if (result == -1) {
                    // 3: verification code submitted, 2: code requested, 1: supported countries
                    if (event == 3) {
                        Log.d(TAG, "提交验证码成功");
                        // Event 3 comes from the submit in goPhoneLogin, so a correct code
                        // continues into goCodeLogin.
                        runOnUiThread(() -> goCodeLogin());

                    } else if (event == 2) {
                        Log.d(TAG, "获取验证码成功");

                    } else if (event == 1) {
                        Log.d(TAG, "返回支持发送验证码的国家列表");
                    }
                } else {
                    //回调完成 验证失败
                    Log.d(TAG, "验证失败! event = " + event + ", data =" + data);
                    runOnUiThread(() -> ToastUtils.showShort("登录异常，请换其他方式登录"));
                    ((Throwable) data).printStackTrace();
                }
            }
        };
        // 注册监听器
        SMSSDK.unregisterAllEventHandler();
        // All handlers are cleared just before registering, so repeated code requests keep a
        // single handler. Otherwise each one would call goCodeLogin again on one successful
        // submit.
        SMSSDK.registerEventHandler(eventHandler);
        // "86" is passed as the separate country code, so the phone number goes without a prefix.
        SMSSDK.getVerificationCode("86", phone);
    }


    @OnClick(R.id.al_btn_login)
    public void onAlBtnLoginClicked() {
        goPhoneLogin();
    }

    @OnClick(R.id.tv_user_privacy)
    public void onTvUserPrivacyClicked() {
        readyGo(UserPrivacyActivity.class);

    }

    @OnClick(R.id.tv_secret_privacy)
    public void onTvSecretPrivacyClicked() {
        readyGo(PrivacyActivity.class);
    }

    @OnClick(R.id.it_img_wx)
    public void onItImgWxClicked() {
        goWxLogin();
    }

    @OnClick(R.id.it_img_qq)
    public void onItImgQqClicked() {
        goQQLogin();
    }


    /**
     * Requires the agreement box and a non-empty phone. The code field is sent as it is. The
     * result arrives only through the handler that sendCode registered.
     */
    private void goPhoneLogin() {
        if (!mChecked.isChecked()) {
            ToastUtils.showShort("请勾选同意相关协议后再登录");
            return;
        }
        if (TextUtils.isEmpty(alEtPhone.getText())) {
            alEtPhone.setError("手机号不可为空");
            return;
        }
        SMSSDK.submitVerificationCode("86", alEtPhone.getText().toString(), alEtPsw.getText().toString());
    }

    /**
     * app 手机验证码登录
     */
    private void goCodeLogin() {
        // The phone number fills both mobile and nickname. Code "mobile" tells this request apart
        // from the "qq" and "wx" third-party binds.
        Req_login bean = new Req_login();
        String phone = alEtPhone.getText().toString();
        bean.setMobile(phone);
        bean.setNickname(phone);
        bean.setDevice_id(PackageUtil.getInstance().getDeviceId(mContext));
        bean.setCode("mobile");

        showLoadingDialog("正在登录中。。。");
        RequestMethod.BindUser(bean, new BaseObserver<BaseEntity<Res_UserInfo>>() {
            @Override
            public void onNext(BaseEntity<Res_UserInfo> data) {
                Res_UserInfo bean1 = data.getData();
                if (data.isSuccess()) {
                    saveLoginState(LoginActivity.this, bean1);
                    hideLoadDialog();
                    readyGoThenKill(MainActivity.class);
                } else if (data.isInvalid()) {
                    hideLoadDialog();
                    ToastUtils.showShort("Token 过期");
                } else {
                    hideLoadDialog();
                    ToastUtils.showShort("登录异常，请换其他方式登录");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                hideLoadDialog();
                ToastUtils.showShort("登录异常，请换其他方式登录");
            }
        });
    }

    /**
     * 保存登录信息，user
     *
     * @param info
     */
    protected void saveLoginState(Context context, Res_UserInfo info) {
        // A null payload stores nothing, yet callers still go on to MainActivity.
        if (info == null) {
            return;
        }
        LogUtils.d("login info:" + info);
        // The default is the serialized empty LoginBean, so a first login parses to a fresh bean.
        // Stored fields not overwritten below are kept.
        String loginInfo = (String) SPUtils.get(context, "login_info", new LoginBean().toString());
        Gson gson = new Gson();
        LoginBean loginBean = gson.fromJson(loginInfo, LoginBean.class);

        loginBean.updateUserInfo(info);
        // VIP is true only when status is exactly "2". For example, "1" or null gives false.
        loginBean.setIsVip("2".equals(info.getStatus()));
        loginBean.setAvailable_times(info.getAvailable_times());
        loginBean.setVipExpireDate(info.getVip_expire_date());
        loginBean.setVipExpireText(info.getVip_expire_date());

        // The merged bean is written back under the same key it was read from.
        SPUtils.put(mContext, "login_info", loginBean.toString());
        LogUtils.d("LoginActivity", loginBean.toString());

    }


    /**
     * Copies eight fields from a LoginBean into the stored one, keeping the others, then opens
     * MainActivity.
     */
    private void saveLoginState(LoginBean bean) {
        LogUtils.d(TAG, "login info:" + bean);
        String loginInfo = (String) SPUtils.get(mContext, "login_info", new LoginBean().toString());
        Gson gson = new Gson();
        LoginBean loginBean = gson.fromJson(loginInfo, LoginBean.class);
        loginBean.setUid(bean.getUid());
        loginBean.setMobile(bean.getMobile());
        loginBean.setNickname(bean.getNickname());
        loginBean.setAvatar(bean.getAvatar());
        loginBean.setToken(bean.getToken());
        loginBean.setIsVip(bean.getIsVip());
        loginBean.setVipExpireDate(bean.getVipExpireDate());
        loginBean.setVipExpireText(bean.getVipExpireText());

        SPUtils.put(mContext, "login_info", loginBean.toString());
        LogUtils.d("LoginActivity", loginBean.toString());
        readyGoThenKill(MainActivity.class);

    }


    /**
     * Same agreement gate as the phone and WeChat paths. The result comes back through
     * tencentListener.
     */
    private void goQQLogin() {
        if (!mChecked.isChecked()) {
            ToastUtils.showShort("请勾选同意相关协议后再登录");
            return;
        }
        TencentHelper.toTencentlogin(this, tencentListener);
    }


    private void goWxLogin() {
        if (!mChecked.isChecked()) {
            ToastUtils.showShort("请勾选同意相关协议后再登录");
            return;
        }
        // The result does not come back from this call directly. It arrives later as a WxMsg event
        // and reaches wXchatListener through onReceiveWxEvent.
        WxRequest.goLogin(mContext, wXchatListener);
    }

    /**
     * Mirrors the QQ listener with code "wx" and the openid as account. There is no isInvalid
     * branch, so any unsuccessful reply shows the generic failure toast.
     */
    private WXchatListener wXchatListener = new WXchatListener() {
        @Override
        public void onFailed(Exception exc) {
            LogUtils.e(TAG, "wechat login,onFailed :" + exc.getMessage());
            ToastUtils.showShort("微信登录异常，请换其他方式登录:" + exc.getMessage());
        }

        @Override
        public void onLoginSuccess(WXUserInfo userInfo) {
            super.onLoginSuccess(userInfo);
            Req_login bean = new Req_login();
            bean.setAvatar(userInfo.getHeadimgurl());
            bean.setNickname(userInfo.getNickname());
            bean.setAccount(userInfo.getOpenid());
            bean.setDevice_id(PackageUtil.getInstance().getDeviceId(mContext));
            bean.setCode("wx");

            showLoadingDialog("正在登录中。。。");
            RequestMethod.BindThirdUser(bean, new BaseObserver<BaseEntity<Res_UserInfo>>() {

                @Override
                public void onNext(BaseEntity<Res_UserInfo> data) {
                    if (data.isSuccess()) {
                        Res_UserInfo dataInfo = data.getData();
                        ToastUtils.showShort("微信登录成功");
                        saveLoginState(LoginActivity.this, dataInfo);
                        hideLoadDialog();
                        readyGoThenKill(MainActivity.class);
                    } else {
                        hideLoadDialog();
                        LogUtils.d(TAG, "wechat server,error : " + data.toString());
                        ToastUtils.showShort("微信登录异常，请换其他方式登录");
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    hideLoadDialog();
                    ToastUtils.showShort("微信服务器异常，请换其他方式登录");
                    LogUtils.e(TAG, "wechat server, 服务器 error : " + e.getMessage());
                }
            });

        }
    };

    /**
     * EventBus delivers this on the main thread. The response and wXchatListener are passed
     * together to WxMgr.handlerResp.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveWxEvent(WxMsg resp) {
        LogUtils.e(TAG, "onReceiveWxEvent :" + resp.getResp());
        WxMgr.handlerResp(resp.getResp(), wXchatListener);
    }

    @OnClick(R.id.it_tv_jump)
    public void onItTvJumpClicked() {
        // Skipping goes straight to MainActivity without writing any login state.
        readyGoThenKill(MainActivity.class);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbind comes after super.onDestroy. EventBus and SMS cleanup follow so that no later
        // callback targets this destroyed screen.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
        // the SMS handlers call into this screen; a later login screen must not reach it
        SMSSDK.unregisterAllEventHandler();

    }
}
