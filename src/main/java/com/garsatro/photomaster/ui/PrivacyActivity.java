package com.garsatro.photomaster.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garsatro.photomaster.R;
import com.garsatro.photomaster.base.RootNoPermissionActivity;

/**
 * Shows the privacy policy page (the URL the splash agreement names) in a WebView. The login
 * screen's policy link opens it; the back arrow closes it.
 */
public class PrivacyActivity extends RootNoPermissionActivity {

    protected WebView mWebView;

    protected String getPageUrl() {
        return "http://www.vendor.example/privacy-lupin.html";
    }

    protected String getPageTitle() {
        return "隐私政策";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy_page;
    }

    @Override
    protected void bindButterKnife() {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tv_privacy_title)).setText(getPageTitle());
        mWebView = findViewById(R.id.wv_privacy);
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        mWebView.loadUrl(getPageUrl());
    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_privacy_back).setOnClickListener(v -> finish());
    }
}
