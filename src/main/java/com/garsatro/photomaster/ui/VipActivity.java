/*
 * Screen for buying a membership plan. On creation it fetches the plans from the server and shows
 * them as a horizontal single-choice list. Once the user is bound, the pay button sends the chosen
 * plan's config id to the server for either an ali or a wx order. Payment results come back
 * through EventBus subscribers and the shared wXchatListener, and a success leads to
 * checkLoginInfo. That call reloads the user info, rewrites the stored login_info and posts a
 * UserMsg. mBrands and mPos link the plan list, the selection and the pay requests, and startPay
 * refuses to pay until GetVipList has filled mBrands.
 */
package com.garsatro.photomaster.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apache.rio.kluas_base.base.BaseActivity;
import apache.rio.kluas_base.bean.LoginBean;
import apache.rio.kluas_base.bean.response.Res_UserInfo;
import apache.rio.kluas_base.bean.response.Res_ali;
import apache.rio.kluas_base.bean.response.Res_vipConfig;
import apache.rio.kluas_base.utils.Lg;
import apache.rio.kluas_base.utils.SPUtils;
import apache.rio.kluas_base.utils.SizeUtil;
import apache.rio.kluas_third.alipay.AlipayUtils;
import apache.rio.kluas_third.alipay.PayResult;
import apache.rio.kluas_third.alipay.event.AliPayEvent;
import apache.rio.kluas_third.wx.WXchatListener;
import apache.rio.kluas_third.wx.bean.WxPayBean;
import apache.rio.kluas_third.wx.event.WxPayMsg;
import apache.rio.kluas_third.wx.net.WxMgr;
import apache.rio.kluas_third.wx.net.WxRequest;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.bean.BaseEntity;
import com.garsatro.photomaster.bean.LogoutMsg;
import com.garsatro.photomaster.bean.UserMsg;
import com.garsatro.photomaster.config.RootConfig;
import com.garsatro.photomaster.net.http.RequestMethod;
import com.garsatro.photomaster.net.retrofit.BaseObserver;
import com.garsatro.photomaster.widget.dialog.DialogHelper;
import com.garsatro.photomaster.widget.recyclerview.adapter.ZhifuBrandAdapter;
import com.garsatro.photomaster.widget.recyclerview.adpter.AbsRecycleAdapter;
import com.garsatro.photomaster.widget.recyclerview.itemdecoration.SpaceItemDecoration;
import com.garsatro.photomaster.widget.recyclerview.model.entity.Brand;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * VIP购买
 */
public class VipActivity extends BaseActivity implements AbsRecycleAdapter.OnItemClickListener {

    @BindView(R.id.as_iv_bask)
    ImageView asIvBask;
    @BindView(R.id.dialog_pay)
    TextView dialogPay;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.iv_huiyuan)
    ImageView ivHuiyuan;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @BindView(R.id.it_toolbar)
    RelativeLayout itToolbar;
    @BindView(R.id.it_lyt_recyclerView)
    RecyclerView itLytRecyclerView;
    @BindView(R.id.alipay_icon)
    ImageView alipayIcon;
    @BindView(R.id.aliapy_checked)
    CheckBox aliapyChecked;
    @BindView(R.id.ali_rela)
    RelativeLayout aliRela;
    @BindView(R.id.wechat_pay_icon)
    ImageView wechatPayIcon;
    @BindView(R.id.wechat_pay_checked)
    CheckBox wechatPayChecked;
    @BindView(R.id.wx_rela)
    RelativeLayout wxRela;

    /**
     * Plans built from the server config; null until the first successful fetch, which startPay
     * checks before any pay request reads it.
     */
    List<Brand> mBrands;
    private ZhifuBrandAdapter adapter;
    /**
     * Index into mBrands of the selected plan; set by onItemClick and reset to 0 whenever the list
     * is rebuilt, so it matches the preselected first item.
     */
    private int mPos = 0;
    private String TAG = VipActivity.class.getSimpleName();
    /**
     * Request code for the login screen opened from the bind-user dialog; onActivityResult reacts
     * to it whatever the result code is.
     */
    private final int RESULT_LOGIN = 120;
    /**
     * One listener is shared by the direct WxRequest.goPay call and by WxMgr.handlerResp in
     * onReceiveWxEvent, so both report outcomes the same way: failure shows the failed dialog,
     * success rechecks the user info.
     */
    private WXchatListener wXchatListener = new WXchatListener() {

        @Override
        public void onFailed(Exception e) {
            Log.d(TAG, "wxpay,onFailed :" + e.getMessage());
            showResultDialog(getResources().getString(R.string.pay_failed),false);
        }

        @Override
        public void onSuccess(String json) {
            super.onSuccess(json);
            Lg.d(TAG, "wxpay,onSuccess :" + json);
            // The dialog shown after success depends on the fresh server user info, not on this
            // callback alone.
            checkLoginInfo();
        }
    };
    private Unbinder unbinder;
    private Context mContext;
    //支付宝标记
    private static final String ALI="ali";
    //微信标记
    private static final String WX="wx";

    @Override
    protected void bindButterKnife() {
        unbinder = ButterKnife.bind(this);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mContext=this;
        // Registered here and unregistered in onDestroy; the @Subscribe methods below only receive
        // events between the two.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        GetVipList();
    }

    /**
     * Rebuilds mBrands from scratch on each call, so a null or empty list gives an empty adapter
     * rather than leftover plans.
     */
    private void createVipAdapter(List<Res_vipConfig> vipConfigs) {
        mBrands = new ArrayList<>();
        if(vipConfigs!=null&&vipConfigs.size()>0){
            for(Res_vipConfig vipBean:vipConfigs){
                mBrands.add(new Brand(vipBean.getConfig_id(),vipBean.getTitle(),vipBean.getPrice(),vipBean.getOrigin()));
            }
        }
        // A single plan uses the int constructor of ZhifuBrandAdapter with 0; zero or several
        // plans use the no-argument one.
        if (mBrands.size()==1){
            adapter = new ZhifuBrandAdapter(0);
        }else{
            adapter = new ZhifuBrandAdapter();
        }
        itLytRecyclerView.setLayoutManager(new LinearLayoutManager(
                mContext, LinearLayoutManager.HORIZONTAL, false));
        itLytRecyclerView.setHasFixedSize(true);
        //设置Item单选
        adapter.setChoiceMode(1);
        itLytRecyclerView.setAdapter(adapter);
        adapter.setData(mBrands);
        itLytRecyclerView.addItemDecoration(new SpaceItemDecoration(10, 15));
        adapter.setOnItemClickListener(this);
        // The first item is checked so that mPos 0 matches what the list shows before any click.
        if(mBrands!=null&&mBrands.size()>0){
            adapter.setItemChecked(0, true);
            mPos = 0;
        }else{
            adapter.setItemChecked(0, true);
            mPos = 0;
        }
        adapter.notifyDataSetChanged();

    }

    @Override
    protected void initListener() {
        // The two rows act as a radio pair. Tapping the checked row does nothing, and tapping the
        // unchecked row checks it and unchecks the other. So after any tap exactly one box is on.
        wxRela.setOnClickListener(v -> {
            boolean isChecked = wechatPayChecked.isChecked();
            if(isChecked){
                return;
            }else{
                wechatPayChecked.setChecked(!isChecked);
                aliapyChecked.setChecked(isChecked);
            }
        });

        // Mirror of the wx row handler with the two boxes swapped.
        aliRela.setOnClickListener(v -> {
            boolean isChecked = aliapyChecked.isChecked();
            if(isChecked){
                return;
            }else{
                aliapyChecked.setChecked(!isChecked);
                wechatPayChecked.setChecked(isChecked);
            }
        });

    }



    @Override
    public void onItemClick(int position, View itemView) {
        // Only records the index; goAliPay and goWxPay read mBrands.get(mPos) later.
        mPos = position;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the header follows whatever SPUtils holds when the screen
        // returns to the front.
        initTitle();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only showBindUserDialog starts this request, and that happens after payment has already
        // succeeded, so the toast and the exit happen whatever the login screen returned.
        if(requestCode==RESULT_LOGIN){
            ToastUtils.showShort("您的会员权益已经开通");
            onBackPressed();
        }
    }

    @OnClick(R.id.as_iv_bask)
    public void onBackClicked() {
        onBackPressed();
    }

    @OnClick(R.id.dialog_pay)
    public void onDialogPayClicked() {
        startPay();
    }

    /**
     * Unbound users get the login dialog and no request is sent. Bound users pay with whichever
     * box is checked, and wx wins if both are.
     */
    private void startPay() {
        boolean isBindUser = isBindUser();
        if (!isBindUser) {
            showLoginDialog();
        } else {
            if (mBrands == null || mBrands.isEmpty()) {
                Log.d(TAG, "product list is empty!");
                ToastUtils.showShort("暂无可选套餐，请稍后再试！");
                return;
            }
            boolean isWxPay = wechatPayChecked.isChecked();
            boolean isAliPay = aliapyChecked.isChecked();
            // With neither box checked, goPay sends nothing.
            goPay(isWxPay, isAliPay);
        }
    }

    private void showPayDialog() {
        String msg = "立即支付¥" + mBrands.get(mPos).getSale() + "元";
        AlertDialog dialog = DialogHelper.getInstance().createPayDialog(mContext, msg, new DialogHelper.PayCallback() {
            @Override
            public void onPay(AlertDialog dialog, boolean isWxPaying, boolean isAliPaying) {
                goPay(isWxPaying, isAliPaying);
                dialog.dismiss();
            }
        });
        dialog.show();
        SizeUtil.setDialogSize(Gravity.BOTTOM, dialog, RootConfig.DIALOG_WIDTH);
    }

    /**
     * Checks wx first, so with both flags true only the wx order is requested.
     */
    private void goPay(boolean isWxPaying, boolean isAliPaying) {
        Log.d(TAG, "pay,isWxpay:" + isWxPaying);
        Log.d(TAG, "pay,isALiPay:" + isAliPaying);
        if (isWxPaying) {
            //微信支付
            goWxPay();
        } else if (isAliPaying) {
            //支付宝支付
            goAliPay();
        }
    }

    private void showLoginDialog() {
        DialogHelper.Builder builder = new DialogHelper.Builder();
        builder.setTitle("温馨提示");
        builder.setMessage("为了确保您的VIP权益，请绑定账号后体验");
        builder.setShowMessage(true);
        builder.setOkText("立即登录");
        AlertDialog dialog = DialogHelper.getInstance().createNotifyDialog(mContext, builder, new DialogHelper.NotifyCallback() {

            @Override
            public void onOk(AlertDialog dialog) {
                VipActivity.this.readyGoThenKill(LoginActivity.class);
                dialog.dismiss();
            }

            @Override
            public void onCancle(AlertDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
        SizeUtil.setDialogSize(dialog, RootConfig.DIALOG_WIDTH, 230);

    }

    /**
     * For a VIP only tvDesc changes, showing the stored VIP date when SPUtils has one, and tvName
     * keeps its previous text. Otherwise tvName shows the stored name, or a tap-to-log-in prompt
     * when the name is empty, and tvDesc shows the sign-up pitch.
     */
    private void initTitle() {
        String userName = SPUtils.getUserName();
        boolean isVip = SPUtils.isVip();
        if (isVip) {
            //您已经是会员
            String vipDate = SPUtils.getVipDate();
            if (TextUtils.isEmpty(vipDate)) {
                tvDesc.setText(R.string.vip_notify_vip);
            } else {
                tvDesc.setText("您已经是会员" + "(" + vipDate + " )");
            }
        } else {
            if (TextUtils.isEmpty(userName)) {
                tvName.setText("点击头像登录");
            } else {
                tvName.setText(userName);
            }
            tvDesc.setText("成为会员，专享无限使用");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveLogoutMsg(LogoutMsg logoutMsg) {
        Log.d(TAG, "onReceiveLogoutMsg ");
        initTitle();
    }

    private void GetVipList() {
        // Asks the config endpoint for the "price" key. An unsuccessful reply or null data leaves
        // mBrands as it was, so on first load the pay button keeps showing the empty-list toast.
        RequestMethod.getConfig("price", new BaseObserver<BaseEntity<List<Res_vipConfig>>>() {
            @Override
            public void onNext(BaseEntity<List<Res_vipConfig>> listBaseEntity) {
                Log.d(TAG, "product data:" + listBaseEntity.toString());
                if(listBaseEntity.isSuccess()){
                    List<Res_vipConfig> vipConfigList = listBaseEntity.getData();
                    if (vipConfigList != null) {
                        createVipAdapter(vipConfigList);
                    }
                }
            }
        });
    }

    private void trans(List<Res_vipConfig> vipConfigList) {
        mBrands.clear();
        if(vipConfigList!=null&&vipConfigList.size()>0){
            for(Res_vipConfig vipBean:vipConfigList){
                mBrands.add(new Brand(vipBean.getConfig_id(),vipBean.getTitle(),vipBean.getPrice(),vipBean.getOrigin()));
            }
        }
        adapter.setData(mBrands);
        if(mBrands!=null&&mBrands.size()>0){
            adapter.setItemChecked(0, true);
            mPos = 0;
        }else{
            adapter.setItemChecked(0, true);
            mPos = 0;
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * alipay
     */
    private void goAliPay() {
        // Reads the selected plan, so mBrands must be non-empty and mPos in range; startPay
        // ensures the first, and rebuilding the list resets mPos to 0.
        String config_id = mBrands.get(mPos).getConfig_id();
        RequestMethod.payVipAli(ALI, config_id, new BaseObserver<BaseEntity<Res_ali>>() {
            @Override
            public void onNext(BaseEntity<Res_ali> aliPayBaseEntity) {
                if(aliPayBaseEntity.isSuccess()){
                    Res_ali bean = aliPayBaseEntity.getData();
                    LogUtils.d(TAG, "ali pay bean:"+bean.toString());
                    // Hands the link from the server reply to AlipayUtils to start the payment; an
                    // unsuccessful reply is only logged.
                    AlipayUtils.ailiPay(bean.getLink(), VipActivity.this);
                }else{
                    LogUtils.d(aliPayBaseEntity.toString());
                }

            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                LogUtils.e(TAG, "AliPay,error :" + t.getMessage());
            }
        });

    }


    private boolean isBindUser() {
        // The bound flag lives in SPUtils; checkLoginInfo reads the same flag after payment to
        // pick its dialog.
        return SPUtils.isBindUser();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveAliPayEvent(AliPayEvent aliPayEvent) {
        Map<String, String> result = aliPayEvent.getResult();
        PayResult payResult = new PayResult(result);
        /**
         * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
         */
        String resultInfo = payResult.getResult();// 同步返回需要验证的信息
        // Any status other than "9000", including a missing one, is treated as failure and shows
        // the failed dialog.
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
            Lg.d(TAG, " payResult :" + payResult);
            // The user info is then fetched again, and that reply decides which dialog appears.
            checkLoginInfo();
        } else {
            Log.d(TAG, " payResult :" + payResult);
            showResultDialog(getResources().getString(R.string.pay_failed),false);
        }
    }

    private void goWxPay() {
        String config_id = mBrands.get(mPos).getConfig_id();
        RequestMethod.payVipWx(WX, config_id, new BaseObserver<BaseEntity<WxPayBean>>() {
            @Override
            public void onNext(BaseEntity<WxPayBean> wxPayBaseEntity) {
                if(wxPayBaseEntity.isSuccess()){
                    WxPayBean wxPayBean = wxPayBaseEntity.getData();
                    LogUtils.d("WxPay bean:"+wxPayBean.toString());
                    // Starts the wx payment with the shared listener, the same one
                    // onReceiveWxEvent passes to WxMgr.handlerResp.
                    WxRequest.goPay(mContext, wxPayBean, wXchatListener);
                }else{
                    LogUtils.d("WxPay :"+wxPayBaseEntity.toString());
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                Log.e(TAG,"WxPay error :"+t.getMessage());
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveWxEvent(WxPayMsg wxPayMsg) {
        Lg.d(TAG, "onReceiveWxEvent data:" + wxPayMsg.getResp());
        // Passes the raw response to WxMgr.handlerResp together with the shared listener.
        WxMgr.handlerResp(wxPayMsg.getResp(), wXchatListener);
    }

    /**
     * isSucc decides whether confirming the dialog also leaves the screen; on failure the user
     * stays here and can pay again.
     */
    private void showResultDialog(String msg, boolean isSucc) {
        DialogHelper.Builder builder = new DialogHelper.Builder();
        builder.setTitle("温馨提示");
        builder.setMessage(msg);
        builder.setShowMessage(true);
        builder.setOkText("我知道了");
        AlertDialog dialog = DialogHelper.getInstance().createConfirmDialog(mContext, builder, new DialogHelper.OkMsgCallback() {

            @Override
            public void onOk(AlertDialog dialog) {
                dialog.dismiss();
                if (isSucc) {
                    VipActivity.this.onBackPressed();
                }
            }
        });
        dialog.show();
        SizeUtil.setDialogSize(dialog, RootConfig.DIALOG_WIDTH, 230);
    }

    /**
     * Shown after payment to users who are not bound. OK opens LoginActivity for the RESULT_LOGIN
     * request, which onActivityResult handles. Cancel toasts that membership is active and leaves
     * the screen.
     */
    private void showBindUserDialog(String title,String msg) {
        DialogHelper.Builder builder = new DialogHelper.Builder();
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setShowMessage(true);
        builder.setOkText("完善账户(重要)");
        builder.setCancelContent("暂时跳过");
        AlertDialog dialog = DialogHelper.getInstance().createNotifyDialog(mContext, builder, new DialogHelper.NotifyCallback() {

            @Override
            public void onOk(AlertDialog dialog) {
                dialog.dismiss();
                startActivityForResult(new Intent(VipActivity.this, LoginActivity.class), RESULT_LOGIN);
            }

            @Override
            public void onCancle(AlertDialog dialog) {
                ToastUtils.showShort("您的会员权益已经开通");
                dialog.dismiss();
                VipActivity.this.onBackPressed();
            }
        });
        dialog.show();
        SizeUtil.setDialogSize(dialog, RootConfig.DIALOG_WIDTH, 230);
    }

    /**
     * Called after a payment is reported successful. A successful reply with data is saved through
     * updateLoginState. Then bound users see the success dialog, which closes the screen, and
     * others get the bind prompt. An unsuccessful reply or null data shows no dialog at all.
     */
    private void checkLoginInfo(){
        RequestMethod.baseInfo(new BaseObserver<BaseEntity<Res_UserInfo>>(){

            @Override
            public void onNext(BaseEntity<Res_UserInfo> userBaseEntity) {
                if(userBaseEntity.isSuccess()){
                    Res_UserInfo userInfo = userBaseEntity.getData();
                    if(userInfo!=null){
                        updateLoginState(userInfo);
                        boolean isWxLogin = SPUtils.isBindUser();
                        if(isWxLogin){
                            showResultDialog("支付成功,您的会员权益已经开通",true);
                        }else{
                            showBindUserDialog("支付成功","您已经购买了VIP套餐服务，为了保证你的权益，请完善账号信息");
                        }
                    }
                }else{
                    LogUtils.d("login info isUnauthorized:"+userBaseEntity.toString());
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
            }
        });
    }

    /**
     * Read-modify-write of the login_info JSON in SPUtils. When nothing is stored, the default is
     * a fresh LoginBean's toString, which Gson then parses. So LoginBean.toString must yield JSON
     * that Gson can read back, the same form that put stores.
     */
    private void updateLoginState(Res_UserInfo userInfo) {
        LogUtils.d("userInfo:" + userInfo);
        String loginInfo = (String) SPUtils.get(mContext, "login_info", new LoginBean().toString());
        LoginBean loginBean = new Gson().fromJson(loginInfo, LoginBean.class);
        loginBean.updateUserInfo(userInfo);
        SPUtils.put(mContext, "login_info", loginBean.toString());
        // Posted only after the save, so UserMsg subscribers that read SPUtils see the updated
        // login info.
        NotifyUserUpdate();
    }

    private void NotifyUserUpdate(){
        UserMsg userMsg = new UserMsg();
        EventBus.getDefault().post(userMsg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the views bound in bindButterKnife and ends the EventBus registration made in
        // initView.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }
}
