/*
 * Shows a single web page. openActivity puts the URL and title into the intent. onCreate sets the
 * title, routes the back arrow through the same back handling, configures the WebView and loads
 * the URL. Back first steps through the WebView's history and closes the screen only when no
 * history is left.
 */
package com.thl.thl_advertlibrary.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garsatro.photomaster.R;
import com.syberel.advert_helper.adv.web.WebSettingsUtils;

/**
 * A web page (agreement, privacy policy, advert link) in a WebView, under a title bar with back.
 */
public class Fhad_WebPageActivity extends AppCompatActivity {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";

    private WebView mWebView;

    public static void openActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, Fhad_WebPageActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        // Starting an activity from a non-activity context, such as the application, needs a new
        // task, or startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fhad_activity_web_page);
        ((TextView) findViewById(R.id.fhad_tv_web_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        findViewById(R.id.fhad_iv_web_back).setOnClickListener(v -> onBackPressed());
        mWebView = findViewById(R.id.fhad_web_view);
        WebSettingsUtils.initWebSettings(mWebView.getSettings());
        WebSettingsUtils.initWebViewConfig(mWebView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // When there is no page to go back to, or the WebView is not set yet, the normal back
        // handling closes the activity.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
