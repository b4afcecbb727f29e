package com.garsatro.photomaster.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts a button down once a second: while running the button is disabled and shows its text
 * with the seconds left, e.g. "确定(9s)"; at the end it gets its text back and is enabled.
 */
public class TimerCountUtils extends CountDownTimer {
    private final Activity mActivity;
    private final TextView mTextView;
    private final CharSequence mText;

    public TimerCountUtils(Activity activity, long millisInFuture, TextView textView) {
        super(millisInFuture, 1000);
        mActivity = activity;
        mTextView = textView;
        mText = textView.getText();
        mTextView.setEnabled(false);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (mActivity.isFinishing()) {
            cancel();
            return;
        }
        mTextView.setText(mText + "(" + ((millisUntilFinished + 500) / 1000) + "s)");
    }

    @Override
    public void onFinish() {
        mTextView.setText(mText);
        mTextView.setEnabled(true);
    }
}
