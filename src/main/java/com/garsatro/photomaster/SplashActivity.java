/*
 * Splash screen that fills in the inherited splash flow with an agreement style, agreement and
 * privacy URLs, layout and advert container, and sends both guide and main navigation to
 * MainActivity.
 */
package com.garsatro.photomaster;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsatro.photomaster.ui.MainActivity;
import com.syberel.advert_helper.adv.AgreementStyle;
import com.syberel.advert_helper.adv.BaseSplashActivity;

public class SplashActivity extends BaseSplashActivity {
    @Override
    protected AgreementStyle getAgreementStyle() {
        
        return AgreementStyle.STYLE_01;
    }

    @Override
    protected String getUserAgreementUrl() {
        return "http://www.vendor.example/agreement-lupin.html";
    }

    @Override
    protected String getPrivacyPolicyUrl() {
        return "http://www.vendor.example/privacy-lupin.html";
    }

    @Override
    protected ViewGroup getAdvContainer() {
        // The view must exist in the layout from getLayoutResID, otherwise findViewById returns
        // null.
        return findViewById(R.id.rl_content);
    }

    @Override
    protected TextView getAdvSkipView() {
        return null;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_splash;
    }


    @Override
    protected void onPrepare(BaseSplashActivity.PrepareCallBack callBack) {
        super.onPrepare(callBack);
        // Reports preparation as done right after the superclass step, with no extra work here.
        callBack.completed();
    }

    @Override
    protected void goGuideActivity() {
        //强制开启主Activity
        goMainActivity();
    }

    @Override
    protected void goMainActivity() {
        //无论如何都进入主activity..
        Intent i = new Intent(this, MainActivity.class);
        this.startActivity(i);
    }
}
