/*
 * Shows a VIP purchase screen. It loads price plans from the server into a horizontal
 * single-choice list and lets the user pick WeChat Pay or Alipay. The pay button checks login, the
 * agreement box and the plan list, then requests an order for the chosen plan and hands it to that
 * channel's SDK. Results come back as EventBus events (an Alipay event, or a WeChat message passed
 * to WxMgr with wXchatListener). On success the user info is fetched, saved and broadcast as
 * UserMsg, which also redraws this screen's header.
 */
package com.garsatro.photomaster.ui.fragment;

import android.os.Handler;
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

import apache.rio.kluas_base.base.BaseFragment;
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
import com.garsatro.photomaster.ui.LoginActivity;
import com.garsatro.photomaster.widget.RioImgSubText;
import com.garsatro.photomaster.widget.dialog.DialogHelper;
import com.garsatro.photomaster.widget.recyclerview.adapter.ZhifuBrandAdapter;
import com.garsatro.photomaster.widget.recyclerview.adpter.AbsRecycleAdapter;
import com.garsatro.photomaster.widget.recyclerview.itemdecoration.SpaceItemDecoration;
import com.garsatro.photomaster.widget.recyclerview.model.BrandModel;
import com.garsatro.photomaster.widget.recyclerview.model.entity.Brand;
import com.syberel.advert_helper.adv.ClickUtil;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;
import com.thl.thl_advertlibrary.config.AdvertConfig;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

/**
 * Implements the adapter's item-click callback, so a tap on a plan records its position in mPos.
 */
public class VipFragment extends BaseFragment implements AbsRecycleAdapter.OnItemClickListener {
		private static final String TAG = VipFragment.class.getSimpleName();
		//阿里支付
		private static final String ALI = "ali";
		//微信支付
		private static final String WX = "wx";
		/**
		 * Plans shown in the list, in server order. Stays null until a successful price response
		 * builds the adapter, and startPay refuses to pay while it is null or empty.
		 */
		List<Brand> mBrands;
		private BrandModel mModel;
		private ZhifuBrandAdapter adapter;
		private Unbinder unbinder;

		//选中的product
		private int mPos = 0;

		@BindView(R.id.it_lyt_recyclerView)
		RecyclerView itLytRecyclerView;
		/**
		 * Set true just before an order is handed to a payment SDK, and cleared by goPay and by
		 * showResultDialog. The success or failure dialog therefore appears only for a payment
		 * this fragment launched, and only once per launch.
		 */
		boolean isShowPayDialog = false;
		private final int RESULT_HANDLER_SUCCESS = 101, RESULT_HANDLER_FAILE = 102;

		private Handler handler = new Handler();
		@BindView(R.id.checkbox_agree)
		CheckBox checkbox_agree;
		@BindView(R.id.wechat_pay_checked)
		CheckBox wechatPayChecked;
		@BindView(R.id.aliapy_checked)
		CheckBox aliapyChecked;
		@BindView(R.id.it_toolbar)
		RelativeLayout itToolbar;
		@BindView(R.id.wx_rela)
		RelativeLayout wxRela;
		@BindView(R.id.ali_rela)
		RelativeLayout aliRela;
		@BindView(R.id.iv_huiyuan)
		ImageView ivHuiyuan;
		@BindView(R.id.tv_name)
		TextView tvName;
		@BindView(R.id.tv_desc)
		TextView tvDesc;
		@BindView(R.id.item_change_pw)
		RioImgSubText itemChangePw;
		@BindView(R.id.item_changeicon)
		RioImgSubText itemChangeicon;
		@BindView(R.id.item_aboutus)
		RioImgSubText itemAboutus;
		@BindView(R.id.tv_user_privacy)
		TextView tv_user_privacy;
		@BindView(R.id.tv_secret_privacy)
		TextView tv_secret_privacy;
		@BindView(R.id.dialog_pay)
		TextView dialogPay;


        /**
         * Receives WeChat Pay outcomes, which onReceiveWxEvent passes to WxMgr.handlerResp. On
         * failure it asks for the failure dialog, which showResultDialog suppresses unless a
         * payment was launched. On success it refreshes the user info.
         */
        private WXchatListener wXchatListener = new WXchatListener() {
                @Override
                public void onFailed(Exception e) {
                        Log.d(TAG, "wxpay,onFailed :" + e.getMessage());
                        showResultDialog(getResources().getString(R.string.pay_failed));
                }

                @Override
                public void onSuccess(String result) {
                        super.onSuccess(result);
                        Lg.d(TAG, "wxpay,onSuccess :" + result);
                        //支付成功，再次请求用户信息，根据用户状态展示相应弹框
                        checkLoginInfo();
                }
        };


        @Override
		protected void initView(final View view) {
				// Registered here and unregistered in onDestroyView, so the @Subscribe methods
				// receive user, logout and payment events only while the view exists.
				EventBus.getDefault().register(this);

		}

		@Override
		protected void initData() {
				// The price request is asynchronous; the list is filled later by createVipAdapter
				// in its callback.
				GetVipList();
				//配置为"0"时不需要同意协议
				if (AdvertConfig.freeTimeModel != null && AdvertConfig.freeTimeModel.getF_PayConfirm() != null && AdvertConfig.freeTimeModel.getF_PayConfirm().equals("0")) {
						// Hiding the box here matches startPay, which skips the agreement check
						// for the same "0" value.
						checkbox_agree.setVisibility(View.GONE);
				}
		}

		/**
		 * Builds one Brand per config (id, title, price, original price) and installs a fresh
		 * single-choice adapter. A null or empty list gives an adapter with no items.
		 */
		private void createVipAdapter(List<Res_vipConfig> vip_config) {
				mBrands = new ArrayList<>();
				mModel = new BrandModel();
				if(vip_config != null && vip_config.size() > 0){
						for(Res_vipConfig config : vip_config){
								mBrands.add(new Brand(config.getConfig_id(),
										config.getTitle(),
										config.getPrice(),
										config.getOrigin()));
						}
				}
				//根据套餐的数量决定adapter的样式
				if (mBrands.size() == 1) {
						// With exactly one plan the adapter is built with 0; any other count,
						// including zero, uses the default constructor.
						adapter = new ZhifuBrandAdapter(0);
				} else {
						adapter = new ZhifuBrandAdapter();
				}
				itLytRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
				itLytRecyclerView.setHasFixedSize(true);
				//单选
				adapter.setChoiceMode(1);
				itLytRecyclerView.setAdapter(adapter);
				adapter.setData(mBrands);
				//所有item均分
				itLytRecyclerView.addItemDecoration(new SpaceItemDecoration(10, 15));
				adapter.setOnItemClickListener(this);
				// Both branches check item 0 and reset mPos, so if the user never taps, the first
				// plan is the one paid for.
				if (mBrands != null && mBrands.size() > 0) {
						adapter.setItemChecked(0, true);
						mPos = 0;
				} else {
						adapter.setItemChecked(0, true);
						mPos = 0;
				}
				adapter.notifyDataSetChanged();
		}


		@Override
		protected void initListener() {
				// The two rows act as a radio pair. Tapping the row that is already checked does
				// nothing; otherwise that row's box is checked and the other is unchecked.
				// Example: WeChat checked, then the Alipay row is tapped, so isAli is false,
				// Alipay becomes true and WeChat becomes false.
				wxRela.setOnClickListener(view -> {
						boolean wx = wechatPayChecked.isChecked();
						if (wx) {
								return;
						}
						wechatPayChecked.setChecked(!wx);
						aliapyChecked.setChecked(wx);
				});
				aliRela.setOnClickListener(view -> {
						boolean isAli = aliapyChecked.isChecked();
						if (isAli) {
								return;
						}
						aliapyChecked.setChecked(!isAli);
						wechatPayChecked.setChecked(isAli);
				});
		}

		@Override
		public void onItemClick(int mPos, View view) {
				//选中第几个套餐选项
				this.mPos = mPos;
		}

		@Override
		public void onResume() {
				super.onResume();
				// The header is redrawn from stored preferences on every resume, so login or VIP
				// changes saved elsewhere show up here.
				initTitle();
				// A channel value of "2" hides the WeChat row and "1" hides the Alipay row; any
				// other value, or no config, leaves both visible. Only visibility changes, not
				// which box is checked.
				if (AdvertConfig.freeTimeModel != null && AdvertConfig.freeTimeModel.getF_PayChannel() != null) {
						if (AdvertConfig.freeTimeModel.getF_PayChannel().equals("2")) {
								wxRela.setVisibility(View.GONE);
						} else if (AdvertConfig.freeTimeModel.getF_PayChannel().equals("1")) {
								aliRela.setVisibility(View.GONE);

						}
				}
		}

		/**
		 * 支付按钮
		 */
		@OnClick(R.id.dialog_pay)
		public void onDialogPayClicked() {
				// Rapid repeated taps are dropped before any check or request.
				if (ClickUtil.isFastClick()) {
						return;
				}
				SPUtils.getUser();
				startPay();
		}

		/**
		 * 隐私条款
		 */
		@OnClick(R.id.tv_user_privacy)
		public void onVipClicked() {
				Fhad_WebPageActivity.openActivity(mContext, "http://www.privacy-one.example/dd8e1073-9710-408b-a1a0-dced03cb23f2.html", "隐私协议");
		}

		/**
		 * 隐私条款
		 */
		@OnClick(R.id.tv_secret_privacy)
		public void onPriceClicked() {
				Fhad_WebPageActivity.openActivity(mContext, "http://www.privacy-two.example/privacy-app.html", "隐私协议");
		}
		/**
		 * 开始支付
            1、判断是否已经登录
            2、判断是否同意协议
            3、判断套餐列表不能为空
		 */
		private void startPay() {
				// Guards run in order: login, agreement, plan list. The first one that fails shows
				// a toast and stops, and only the login guard also opens LoginActivity.
				if(!isBindUser()) {
						ToastUtils.showShort("请先登录后方可开通会员！");
						readyGo(LoginActivity.class);
						return;
				}
				//配置为"0"时不需要同意协议
				if (AdvertConfig.freeTimeModel != null && AdvertConfig.freeTimeModel.getF_PayConfirm() != null) {
						if (AdvertConfig.freeTimeModel.getF_PayConfirm().equals("0")) {
								checkbox_agree.setVisibility(View.GONE);
						} else {
								if (!checkbox_agree.isChecked()) {
										ToastUtils.showShort("请先阅读并同意会员服务协议！");
										return;
								}
						}
				}
				// Catches a failed or empty price load before mBrands.get(mPos) is reached in the
				// pay calls.
				if (mBrands == null || mBrands.isEmpty()) {
                        Log.d(TAG, "product list is empty!");
						ToastUtils.showShort("暂无可选套餐，请稍后再试！");
						return;
				}
                //判断支付方式
                goPay(wechatPayChecked.isChecked() , aliapyChecked.isChecked());
		}


		/**
		 * 购买会员对话框
		 */
		private void showPayDialog() {
				String payText = "立即支付¥" + mBrands.get(mPos).getSale() + "元";
				AlertDialog payDialog = DialogHelper.getInstance().createPayDialog(mContext, payText, new DialogHelper.PayCallback() {
						@Override
						public void onPay(final AlertDialog dialog, boolean isWxpay, boolean isAliPay) {

								goPay(isWxpay, isAliPay);
								dialog.dismiss();
						}
				});
				payDialog.show();
				SizeUtil.setDialogSize(Gravity.BOTTOM, payDialog, RootConfig.DIALOG_WIDTH);
		}

		/**
		 * go pay
		 *
		 * @param isWxpay
		 * @param isAliPay
		 */
		private void goPay(boolean isWxpay, boolean isAliPay) {
				Log.d(TAG, "pay,isWxpay:" + isWxpay);
				Log.d(TAG, "pay,isALiPay:" + isAliPay);
				// Cleared before the new order is requested, so a result that arrives in between
				// shows no dialog.
				isShowPayDialog = false;
				//微信
				if (isWxpay) {
						goWxPay();
				}
				//支付宝
				else if (isAliPay) {
						goAliPay();
				}
		}

		@Override
		protected int getLayoutId() {
				return R.layout.fragment_vip;
		}


		/**
		 * 需要登录用户对话框
		 */
		private void showLoginDialog() {
				DialogHelper.Builder builder = new DialogHelper.Builder();
				builder.setTitle("温馨提示");
				builder.setMessage("为了确保您的VIP权益，请登录账号后再体验");
				builder.setShowMessage(true);
				builder.setOkText("立即登录");
				AlertDialog loginDialog = DialogHelper.getInstance().createNotifyDialog(mContext, builder, new DialogHelper.NotifyCallback() {

						@Override
						public void onOk(AlertDialog dialog) {
								readyGoThenKill(LoginActivity.class);
								dialog.dismiss();
						}

						@Override
						public void onCancle(AlertDialog dialog) {
								dialog.dismiss();
						}
				});
				loginDialog.show();
				SizeUtil.setDialogSize(loginDialog, RootConfig.DIALOG_WIDTH, 230);
		}

		@Override
	public void onDestroyView() {
				super.onDestroyView();
				Log.d(TAG, "onDestroyView");
				EventBus.getDefault().unregister(this);
		}


		private void initTitle() {
				// VIP users get the renewal image with the expiry date, or the generic VIP text
				// when no date is stored. tvName is set only for non-VIP users: the stored name,
				// or a login prompt when it is empty.
				String userName = SPUtils.getUserName();
				if (SPUtils.isVip()) {
						String vipDate = SPUtils.getVipDate();
						if (TextUtils.isEmpty(vipDate)) {
								ivHuiyuan.setImageResource(R.mipmap.huiyuan_img_ktwz);
								tvDesc.setText(R.string.vip_notify_vip);
						} else {
								ivHuiyuan.setImageResource(R.mipmap.huiyuan_img_xfwz);
								tvDesc.setText("尊贵会员：" + vipDate + "到期");
						}
				} else {
						if (TextUtils.isEmpty(userName)) {
								tvName.setText("点击头像登录");
						} else {
								tvName.setText(userName);
						}
						ivHuiyuan.setImageResource(R.mipmap.huiyuan_img_ktwz);
						tvDesc.setText("成为会员，专享无限使用");
				}
		}

		/**
		 * Runs on the main thread, including for the UserMsg this fragment posts itself after a
		 * payment.
		 */
		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onReceiveUserMsg(UserMsg msg) {
				LogUtils.d(TAG, "receive usermsg");
				initTitle();
		}

		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onReceiveLogoutMsg(LogoutMsg msg) {
				Log.d(TAG, "onReceiveLogoutMsg ");
				initTitle();
		}

		private void GetVipList(){
				// Asks for the "price" config. A non-success response only logs, and onError is
				// not overridden here, so no message reaches the user.
				RequestMethod.getConfig("price", new BaseObserver<BaseEntity<List<Res_vipConfig>>>() {

						@Override
						public void onNext(BaseEntity<List<Res_vipConfig>> data) {
								Log.d(TAG, "product data:" + data.toString());
								// The adapter is built only for a successful response with
								// non-null data, while the view is there. Otherwise mBrands stays
								// null and startPay refuses to pay.
								if(data.isSuccess()){
										List<Res_vipConfig> productList = data.getData();
										if(productList != null && getView() != null) {
												createVipAdapter(productList);
										}
								}
						}
				});

		}

		private void trans(List<Res_vipConfig> productList){
							mBrands.clear();
							if(productList != null && productList.size() > 0){
								for(Res_vipConfig config : productList){
										mBrands.add(new Brand(config.getConfig_id(),
												config.getTitle(), config.getPrice(), config.getOrigin()));
								}
						}
						adapter.setData(mBrands);
						if (mBrands != null && mBrands.size() > 0) {
								adapter.setItemChecked(0, true);
								mPos = 0;
						} else {
								adapter.setItemChecked(0, true);
								mPos = 0;
						}
						adapter.notifyDataSetChanged();
		}
		/**
		 * 阿里支付
		 */
		private void goAliPay() {
				// Orders the plan at mPos through the Alipay channel. The flag is set before the
				// SDK starts, so the later AliPayEvent can show a dialog. A failed response or a
				// network error only logs and shows no dialog.
				RequestMethod.payVipAli(ALI, mBrands.get(mPos).getConfig_id(), new BaseObserver<BaseEntity<Res_ali>>() {

						@Override
						public void onNext(BaseEntity<Res_ali> data) {
								if(data.isSuccess()) {
										Res_ali ali_bean = data.getData();
										LogUtils.d(TAG, "ali pay bean:" + ali_bean.toString());
										isShowPayDialog = true;
										AlipayUtils.ailiPay(ali_bean.getLink(), getActivity());
								}else{
										LogUtils.d(data.toString());
								}
						}
						@Override
						public void onError(Throwable e) {
								super.onError(e);
								LogUtils.e(TAG, "AliPay,error :" + e.getMessage());
						}
				});
		}

		@Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveAliPayEvent(AliPayEvent event){
				// PayResult wraps the raw SDK map. A null status or any status other than the
				// success code takes the failure branch.
				Map<String, String> result = event.getResult();
                PayResult payResult = new PayResult(result);
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                        Lg.d(TAG, " payResult :" + payResult);
				        //支付成功，再次请求用户信息，根据用户状态展示相应弹框
						checkLoginInfo();
                } else {
                        Log.d(TAG, " payResult :" + payResult);
						// showResultDialog stays silent unless this fragment launched the payment.
						showResultDialog(getResources().getString(R.string.pay_failed));
                }
		}

		private void goWxPay() {
				// Same flow as goAliPay for WeChat: order the plan at mPos, set the flag, then
				// hand the order bean and wXchatListener to WxRequest.goPay. A failed response or
				// error only logs.
				RequestMethod.payVipWx(WX, mBrands.get(mPos).getConfig_id(), new BaseObserver<BaseEntity<WxPayBean>>() {
						@Override
						public void onNext(BaseEntity<WxPayBean> data) {
								if(data.isSuccess()){
										WxPayBean wx_bean =  data.getData();
										LogUtils.d("WxPay bean:" + wx_bean.toString());
										isShowPayDialog = true;
										WxRequest.goPay(mContext, wx_bean, wXchatListener);
								}else {
										LogUtils.d("WxPay :" + data.toString());
								}

						}
						@Override
						public void onError(Throwable e) {
								super.onError(e);
								Log.e(TAG, "WxPay error :" + e.getMessage());
						}
				});
		}

		@Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveWxEvent(WxPayMsg event){
				Lg.d(TAG, "onReceiveWxEvent data:" + event.getResp());
		        // Hands the raw response and wXchatListener to WxMgr.handlerResp; the listener's
		        // onSuccess and onFailed are where the outcome is acted on.
		        WxMgr.handlerResp(event.getResp(), wXchatListener);
		}


    /**
     * (统一)支付回调处理 弹框
     * @param tips
     */
    private void showResultDialog(String tips) {
            //只在发起支付后弹框
            if (!isShowPayDialog) {
                    return;
            }
            // Cleared before the dialog is built, so a second callback for the same payment shows
            // nothing.
            isShowPayDialog = false;
            DialogHelper.Builder builder = new DialogHelper.Builder();
            builder.setTitle("温馨提示");
            builder.setMessage(tips);
            builder.setShowMessage(true);
            builder.setOkText("我知道了");
            AlertDialog resultDialog = DialogHelper.getInstance().createConfirmDialog(mContext, builder, new DialogHelper.OkMsgCallback() {

                    @Override
                    public void onOk(AlertDialog dialog) {
                            dialog.dismiss();
                    }
            });
            resultDialog.show();
            SizeUtil.setDialogSize(resultDialog, RootConfig.DIALOG_WIDTH, 230);
    }

    /**
     * 支付成功 绑定用户
     * @param title
     * @param tips
     */
    private void showBindUserDialog(String title, String tips) {
                // Used after a successful payment when isBindUser is false. It does not check or
                // clear isShowPayDialog, so the flag stays set on this path.
                DialogHelper.Builder builder = new DialogHelper.Builder();
                builder.setTitle(title);
                builder.setMessage(tips);
                builder.setShowMessage(true);
                builder.setOkText("完善账户(重要)");
                builder.setCancelContent("暂时跳过");
                AlertDialog bindUserDialog = DialogHelper.getInstance().createNotifyDialog(mContext, builder, new DialogHelper.NotifyCallback() {

                        @Override
                        public void onOk(AlertDialog dialog) {
                                dialog.dismiss();
                                // Dismissed before navigating. The cancel button only closes the
                                // dialog and leaves the account as it is.
                                readyGoThenKill(LoginActivity.class);
                        }

                        @Override
                        public void onCancle(AlertDialog dialog) {
                                dialog.dismiss();
                        }
                });
                bindUserDialog.show();
                SizeUtil.setDialogSize(bindUserDialog, RootConfig.DIALOG_WIDTH, 230);
    }

    /**
     * 登录用户信息
     *
     */
	private void checkLoginInfo(){
		//清理广告缓存数据
		LitePal.deleteAll(AdvertModel.class);
		// Runs after a successful payment through either channel, and the cached AdvertModel rows
		// are deleted before this, even if the request then fails. A successful response with user
		// info is saved, then the dialog is chosen by isBindUser. A failed response or null data
		// only logs.
		RequestMethod.baseInfo(new BaseObserver<BaseEntity<Res_UserInfo>>() {
				@Override
				public void onNext(BaseEntity<Res_UserInfo> data) {
				        if(data.isSuccess()) {
						        Res_UserInfo userInfo = data.getData();
						        if(userInfo != null) {
								        updateLoginState(userInfo);
								        //根据是否绑定用户，弹出指引弹窗
								        if(isBindUser()){
										        showResultDialog("支付成功");
								        }else{
										        showBindUserDialog("支付成功", "您已经购买了VIP套餐服务，为了保证你的权益，请完善账号信息");
								        }
						        }
				        }else {
                                LogUtils.d("login info isUnauthorized:" + data.toString());
				        }

				}
				@Override
				public void onError(Throwable e) {
						super.onError(e);
				}
		});


	}

	/**
	 * 保存登录状态
	 * @param user
	 */
	private void updateLoginState(Res_UserInfo user){
			LogUtils.d("userInfo:" + user);
			// Reads the stored login JSON, falling back to a new LoginBean's toString. It parses
			// it with Gson, merges the fresh user info and writes it back under the same key.
			String login_info  = (String) SPUtils.get(mContext, "login_info", new LoginBean().toString());
			LoginBean bean = new Gson().fromJson(login_info, LoginBean.class);
			//更新用户信息
			bean.updateUserInfo(user);
			SPUtils.put(mContext, "login_info", bean.toString());
			//通知其它页面更新用户信息
			NotifyUserUpdate();

	}


		/**
		 * This fragment is subscribed too, so the posted UserMsg also redraws its own header via
		 * onReceiveUserMsg.
		 */
		private void NotifyUserUpdate() {
				EventBus.getDefault().post(new UserMsg());
		}

		/**
		 * 免除findViewById
		 *
		 * @param view
		 */
		@Override
		protected void onBindButterKnife(View view) {
				// The returned Unbinder is kept for onUnBindButterKnife; the @BindView fields stay
				// null until this runs.
				unbinder = ButterKnife.bind(this, view);
		}

		/**
		 * 解绑ButterKnife
		 */
		@Override
		protected void onUnBindButterKnife() {
				// Releases the view bindings; unbinder is set only in onBindButterKnife.
				unbinder.unbind();
		}


}
