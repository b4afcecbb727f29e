/*
 * Adapts the advert library's splash screen to an app. Subclasses supply the layout, ad container,
 * skip view and navigation targets, and initView wires these into the inherited rl_content and
 * bt_confirm fields. Skipping opens the main screen and finishes the splash. initSpannableString
 * turns the two bracketed titles in a consent text into tappable links, which open the
 * subclass-supplied URLs in the library's web page activity.
 */
package com.syberel.advert_helper.adv;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.thl.thl_advertlibrary.activity.Fhad_BaseSplashActivity;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;

public abstract class BaseSplashActivity extends Fhad_BaseSplashActivity {


    protected abstract int getLayoutResID();

    protected abstract TextView getAdvSkipView();

    protected abstract ViewGroup getAdvContainer();

    protected abstract void goMainActivity();

    protected abstract void goGuideActivity();


    /**
     * Subclasses override this to pick another agreement style. STYLE_01 is the default.
     */
    protected AgreementStyle getAgreementStyle() {
        return AgreementStyle.STYLE_01;
    }

    /**
     * The default does nothing and never calls completed, so a subclass that overrides it owns the
     * callback.
     */
    protected void onPrepare(PrepareCallBack callBack) {
    }

    @Override
    public void initView() {
        setContentView(getLayoutResID());
        // A container that is not a RelativeLayout leaves rl_content null. Because getAdvContainer
        // is called twice, it should return the same view each time.
        rl_content = getAdvContainer() instanceof RelativeLayout ? (RelativeLayout) getAdvContainer() : null;
        // A skip view that is not a Button is replaced by a detached Button, so bt_confirm is
        // never null after this line.
        bt_confirm = getAdvSkipView() instanceof Button ? (Button) getAdvSkipView() : new Button(this);
        bt_confirm.setVisibility(View.GONE);

    }

    /**
     * Empty by default; subclasses return the address that the agreement link opens.
     */
    protected String getUserAgreementUrl() {
        return "";
    }

    protected String getPrivacyPolicyUrl() {
        return "";
    }

    /**
     * Finishing after navigating keeps the splash out of the back stack.
     */
    @Override
    public void skip() {
        goMainActivity();
        finish();

    }

    @Override
    public void initSpannableString(TextView textView, String agreementStr) {

        // A null view or string leaves the view untouched.
        if (textView == null || agreementStr == null) return;

        SpannableString spannableString = new SpannableString(agreementStr);
        // Only the first occurrence of each title gets a link, and a missing title is skipped.
        int start = agreementStr.indexOf("《用户协议》");
        if (start >= 0) {

            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    isOpenWeb = true;
                    Fhad_WebPageActivity.openActivity(BaseSplashActivity.this, getUserAgreementUrl(), "用户协议");

                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);

                    // Opaque ARGB link colour, drawn with the default underline turned off.
                    ds.setColor(0xFF1E90FF);
                    ds.setUnderlineText(false);
                }
            }, start, start + "《用户协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        int start2 = agreementStr.indexOf("《隐私政策》");
        if (start2 >= 0) {

            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    isOpenWeb = true;
                    Fhad_WebPageActivity.openActivity(BaseSplashActivity.this, getPrivacyPolicyUrl(), "隐私政策");

                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);

                    ds.setColor(0xFF1E90FF);
                    ds.setUnderlineText(false);
                }
            }, start2, start2 + "《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textView.setText(spannableString);
        // Without LinkMovementMethod, the spans would still be drawn but would not receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public interface PrepareCallBack {
        void completed();
    }
}
