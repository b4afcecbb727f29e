/*
 * Shows a non-cancelable agreement dialog whose text links to the user agreement and privacy
 * policy URLs, and records the user's choice through UserAgreementHelper. show inflates the
 * style's layout, turns the two keywords into clickable spans, widens the window, then wires the
 * OK and cancel buttons. Each button dismisses the dialog, stores true or false, and forwards the
 * choice to the optional OnAgreementListener. The listener must be set before show for
 * onShowUserAgreement to fire, which showUserAgreementDialog ensures by calling setListener first.
 */
package com.syberel.advert_helper.adv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.syberel.advert_helper.R;
import com.thl.thl_advertlibrary.utils.UserAgreementHelper;

public class UserAgreementDialog {
    private final Activity activity;
    /**
     * Stays null until show runs, so getDialog returns null before that.
     */
    private Dialog dialog;
    private OnAgreementListener listener;
    private final String userAgreementUrl;
    private final String privacyPolicyUrl;

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * 用户协议和隐私政策弹窗
     *
     * @param userAgreementUrl 用户协议网址
     * @param privacyPolicyUrl 隐私政策网址
     */
    public UserAgreementDialog(Activity activity, String userAgreementUrl, String privacyPolicyUrl) {
        this.activity = activity;
        this.userAgreementUrl = userAgreementUrl;
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    /**
     * The style's layout must contain fhad_tv_agreement, btn_ok and btn_cancel. The checkbox may
     * be missing, because the OK handler checks for null. The agreement string resource is
     * formatted with the app name before it is turned into spans.
     */
    public void show(Activity activity, AgreementStyle style) {
        String agreement = String.format(activity.getString(R.string.advert_helper_app_agreement), activity.getString(R.string.app_name));
        View view = LayoutInflater.from(activity).inflate(style.getLayoutID(), null, false);
        TextView tvAgreement = (TextView) view.findViewById(R.id.fhad_tv_agreement);
        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        initSpannableString(tvAgreement, agreement);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        builder.setCancelable(false);
        // builder.show() both creates and displays the dialog, so the window is resized only after
        // this call, and both click handlers use this stored field.
        dialog = builder.show();

        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            //设置宽度
            DisplayMetrics d = activity.getResources().getDisplayMetrics(); // 获取屏幕解析度
            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            // A 1080-pixel-wide screen gives 864 pixels; the int cast drops any fraction.
            lp.width = (int) (d.widthPixels * 0.8); // 宽度为屏幕80%
            dialogWindow.setAttributes(lp);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //将背景设为透明，弹窗无边框
        }

        btnOk.setOnClickListener(v -> {
            //勾选框可见时需先勾选同意
            if (checkBox != null && checkBox.isShown()) {
                if (!checkBox.isChecked()) {
                    ToastUtils.showShort("请阅读并同意《用户协议》和《隐私政策》后使用！");
                    return;
                }
            }

            dialog.dismiss();
            // Acceptance is stored through the activity passed to show, before the listener is
            // notified.
            UserAgreementHelper.setAcceptedUserAgreementState(activity, true);
            if (listener != null) {
                listener.onUserAcceptAgreement();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                UserAgreementHelper.setAcceptedUserAgreementState(activity, false);
                if (listener != null) {
                    listener.onUserRejectAgreement();
                }
            }
        });
        // Runs after both handlers are attached, so a listener set after show never receives this
        // event.
        if (listener != null) {
            listener.onShowUserAgreement();
        }
    }

    /**
     * 配置协议高亮
     */
    private void initSpannableString(TextView textView, String text) {
        // Span offsets are searched in the text after HTML markup is removed, so they line up with
        // what the TextView displays.
        SpannableString spannableString = new SpannableString(Html.fromHtml(text));
        // The formatted text must contain 用户协议 and 隐私政策, and indexOf marks only the first
        // occurrence of each.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The link opens only when ClickUtil.isFastClick returns false, and it uses the
                // activity given to the constructor.
                if (!ClickUtil.isFastClick())
                    onPolicyClick(activity, userAgreementUrl);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ColorUtils.getColor(R.color.colorAgreement));
                // Paints the link in colorAgreement and removes the default underline.
                ds.setUnderlineText(false);
            }
        }, spannableString.toString().indexOf("用户协议"), spannableString.toString().indexOf("用户协议") + "用户协议".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (!ClickUtil.isFastClick())
                    onPolicyClick(activity, privacyPolicyUrl);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ColorUtils.getColor(R.color.colorAgreement));
                ds.setUnderlineText(false);
            }
        }, spannableString.toString().indexOf("隐私政策"), spannableString.toString().indexOf("隐私政策") + "隐私政策".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void onPolicyClick(Context context, String url) {
        // ACTION_VIEW leaves the choice of app for the URL to the system.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    public void setListener(OnAgreementListener listener) {
        this.listener = listener;
    }

    public interface OnAgreementListener {
        void onShowUserAgreement();

        void onUserAcceptAgreement();

        void onUserRejectAgreement();
    }


    public static UserAgreementDialog showUserAgreementDialog(Activity activity, AgreementStyle style, String userAgreementUrl, String privacyPolicyUrl, OnAgreementListener listener) {
        UserAgreementDialog userAgreementDialog = new UserAgreementDialog(activity, userAgreementUrl, privacyPolicyUrl);
        userAgreementDialog.setListener(listener);
        userAgreementDialog.show(activity, style);
        return userAgreementDialog;
    }
}
