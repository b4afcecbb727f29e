/*
 * A loading dialog with a tinted spinner and an optional message, on a transparent, lightly dimmed
 * window that the user cannot dismiss. The constructor sets up the window and inflates the view.
 * The message is applied to the text only when the dialog attaches to its window.
 */
package com.syberel.advert_helper.adv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.syberel.advert_helper.R;

import java.util.Objects;

/**
 * 通用的加载进度弹窗
 */
public class MProgressDialog extends Dialog {

    private String message = "加载中...";
    private TextView tipTextView;

    public MProgressDialog(Context context) {
        super(context);
        { // 除去系统默认的title
            // requestWindowFeature must come before setContentView, which initView calls next.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        { // 设置透明背景和背景变暗程度
            Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            Objects.requireNonNull(getWindow()).addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Dims the content behind to 10 percent darkness.
            Objects.requireNonNull(getWindow()).setDimAmount(0.1F);
        }
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.advert_helper_load_view, null);
        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        tipTextView = view.findViewById(R.id.tipTextView);
        tipTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        // Neither back nor an outside tap closes it, so callers must dismiss it themselves.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(view);
    }

    /**
     * This only stores the value; it reaches the TextView on the next attach, so call it before
     * show.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A null or empty message hides the text view entirely.
        if (message != null && !"".equals(message)) {
            tipTextView.setVisibility(View.VISIBLE);
            tipTextView.setText(message);
        } else {
            tipTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
