/*
 * Support contact screen: ButterKnife binds its views and two click handlers, where the back icon
 * closes the screen and the service button opens QQ through TencentHelper.
 */
package com.garsatro.photomaster.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import apache.rio.kluas_third.qq.TencentHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsatro.photomaster.R;
import com.garsatro.photomaster.base.RootNoPermissionActivity;

public class CustomerServiceActivity extends RootNoPermissionActivity {
    private static final String TAG = CustomerServiceActivity.class.getSimpleName();
    @BindView(R.id.status_bar)
    FrameLayout statusBar;
    @BindView(R.id.as_iv_bask)
    ImageView asIvBask;
    @BindView(R.id.iv_customer_icon)
    ImageView ivCustomerIcon;
    @BindView(R.id.tv_qq)
    TextView tvQq;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.btn_customer_service)
    TextView btnCustomerService;
    private Context context;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_customer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds after super.onCreate; the @BindView fields stay null until this returns.
        ButterKnife.bind(this);
    }

    @Override
    protected void bindButterKnife() {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        context = this;
    }

    @Override
    protected void initData() {
        // The immersion bar is set up here during data setup rather than in initView.
        setImmersionBar();
    }

    @Override
    protected void initListener() {
    }


    @OnClick(R.id.as_iv_bask)
    public void onAsIvBaskClicked() {
        finish();
    }

    @OnClick(R.id.btn_customer_service)
    public void onBtnCustomerServiceClicked() {
        contactQQService();
    }

    private void contactQQService() {
        // Passes the application context, not the activity, to the helper.
        TencentHelper.openQQ(context.getApplicationContext());
    }
}
