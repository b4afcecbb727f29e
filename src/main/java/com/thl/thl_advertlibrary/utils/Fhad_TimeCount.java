/*
 * Wraps Android's CountDownTimer so a caller receives its ticks and its end through one callback
 * object instead of subclassing. A null callback lets the timer run without reporting anything.
 */
package com.thl.thl_advertlibrary.utils;

import android.os.CountDownTimer;

/**
 * A countdown that reports each tick and the end to its callback.
 */
public class Fhad_TimeCount extends CountDownTimer {
    /**
     * May be null; both overrides check it before each call.
     */
    private final TimeOutCallback mCallback;

    public Fhad_TimeCount(long millisInFuture, long countDownInterval, TimeOutCallback callback) {
        super(millisInFuture, countDownInterval);
        mCallback = callback;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (mCallback != null) {
            mCallback.onTick(millisUntilFinished);
        }
    }

    @Override
    public void onFinish() {
        if (mCallback != null) {
            mCallback.onFinish();
        }
    }

    public interface TimeOutCallback {
        void onFinish();

        void onTick(long millisUntilFinished);
    }
}
