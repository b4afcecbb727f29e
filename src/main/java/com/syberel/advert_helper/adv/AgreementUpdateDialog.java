/*
 * Shows a dialog that the user cannot cancel, announcing updated terms, with clickable links to
 * the user agreement and privacy policy, and records the user's choice through
 * UserAgreementHelper. show inflates the style's layout, turns the two terms in the resource text
 * into spans that open the stored URLs, and wires the OK and cancel buttons. Each button dismisses
 * the dialog, saves accepted or rejected state and then calls the listener; OK is blocked while a
 * visible checkbox is unchecked. The listener must be set before show to receive
 * onShowUserAgreement, while the button callbacks read it at click time. showUserAgreementDialog
 * runs these steps in order with a fixed title.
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
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.syberel.advert_helper.R;
import com.thl.thl_advertlibrary.utils.UserAgreementHelper;

public class AgreementUpdateDialog {

    /**
     * Used by the link spans to start the view intent; show takes its own activity for inflating
     * and building the dialog.
     */
    private final Activity activity;

    private final String userAgreementUrl;
    private final String privacyPolicyUrl;
    /**
     * Null until show runs; each call to show replaces it with the newly built dialog.
     */
    private Dialog dialog;
    private OnAgreementListener listener;

    public Dialog getDialog() {
        return dialog;
    }






    public AgreementUpdateDialog(Activity activity, String userAgreementUrl, String privacyPolicyUrl) {
        this.activity = activity;
        this.userAgreementUrl = userAgreementUrl;
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public void show(Activity activity, AgreementStyle agreementStyle, String agreementTitle) {
        // 加载协议显示内容
        String agreementContent = String.format(activity.getString(R.string.advert_helper_app_agreement_update));

        View view = LayoutInflater.from(activity).inflate(agreementStyle.getLayoutID(), null, false);
        TextView tvTitle = view.findViewById(R.id.fhad_tv_title);
        TextView tvContent = view.findViewById(R.id.fhad_tv_agreement);
        Button btOK = view.findViewById(R.id.btn_ok);
        Button btCancel = view.findViewById(R.id.btn_cancel);

        // May be absent from some layouts, so the OK handler checks it for null.
        CheckBox checkBox = view.findViewById(R.id.checkbox);

        initSpannableString(tvContent, agreementContent);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        // An empty or null title falls back to the default update-notice title.
        tvTitle.setText(TextUtils.isEmpty(agreementTitle) ? "协议更新提示" : agreementTitle);
        // Together with setCanceledOnTouchOutside below, neither back press nor an outside tap can
        // close it, so the user must pick a button.
        builder.setCancelable(false);
        dialog = builder.show();
        // 点击其他地方不能取消
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // Width is 80% of the screen, e.g. 864 px on a 1080 px wide display; height keeps the
            // layout's value. The transparent background lets the layout's own background show.
            window.setLayout((int) (metrics.widthPixels * 0.8), window.getAttributes().height);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // 同意
        btOK.setOnClickListener(v -> {
            // The checkbox blocks acceptance only when it exists and is visible on screen;
            // otherwise OK accepts at once.
            if (checkBox != null && checkBox.isShown()) {
                if (!checkBox.isChecked()) {
                    ToastUtils.showShort("请阅读并同意《用户协议》和《隐私政策》后使用！");
                    return;
                }
            }
            dialog.dismiss();
            UserAgreementHelper.setAcceptedUserAgreementState(activity, true);
            if (listener != null) {
                listener.onUserAcceptAgreement();
            }
        });
        // 取消
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                UserAgreementHelper.setAcceptedUserAgreementState(activity, false);
                if (listener != null) {
                    listener.onUserRejectAgreement();
                }
            }
        });
        // Fires after the dialog is shown, so it only reaches a listener set before this call.
        if (listener != null) {
            listener.onShowUserAgreement();
        }
    }


    /**
     * 加载协议显示内容
     */
    private void initSpannableString(TextView tvContent, String agreementContent) {
        // The span ranges come from indexOf on the plain text, so each covers the first occurrence
        // of its four-character term. The resource text must contain both terms, since a missing
        // one gives a start of -1, which setSpan rejects.
        Spannable builder = new SpannableString(Html.fromHtml(agreementContent));
        //用户协议
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Clicks for which ClickUtil.isFastClick returns true are ignored.
                if (!ClickUtil.isFastClick()) {
                    onPolicyClick(activity, userAgreementUrl);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ColorUtils.getColor(R.color.colorAgreement));
                // Draws the term in the agreement color without the default link underline.
                ds.setUnderlineText(false);
            }
        }, builder.toString().indexOf("用户协议"), builder.toString().indexOf("用户协议") + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //隐私政策
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (!ClickUtil.isFastClick()) {
                    onPolicyClick(activity, privacyPolicyUrl);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ColorUtils.getColor(R.color.colorAgreement));
                ds.setUnderlineText(false);
            }
        }, builder.toString().indexOf("隐私政策"), builder.toString().indexOf("隐私政策") + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvContent.setText(builder);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void onPolicyClick(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(OnAgreementListener listener) {
        this.listener = listener;
    }

    public static AgreementUpdateDialog showUserAgreementDialog(Activity activity, AgreementStyle agreementStyle,String userAgreementUrl, String privacyPolicyUrl, OnAgreementListener onAgreementListener) {
        AgreementUpdateDialog userAgreementDialog = new AgreementUpdateDialog(activity, userAgreementUrl, privacyPolicyUrl);
        userAgreementDialog.setListener(onAgreementListener);
        // The listener is set before show so that onShowUserAgreement reaches it.
        userAgreementDialog.show(activity, agreementStyle,"协议更新提示");
        return userAgreementDialog;
    }



    public interface OnAgreementListener {
        void onShowUserAgreement();

        void onUserAcceptAgreement();

        void onUserRejectAgreement();
    }


}
