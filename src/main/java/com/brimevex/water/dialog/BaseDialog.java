/*
 * Template base for dialogs: the constructors remember the context, and onCreate inflates the
 * subclass layout, makes the window background transparent, then calls initView, initData and
 * initEvent in that order.
 */
package com.brimevex.water.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.brimevex.water.interfaces.OnDialogCallback;

import java.util.Objects;

public abstract class BaseDialog extends Dialog {

    /**
     * Listener stored by setOnDialogCallback for subclasses to invoke; it stays null until set.
     */
    protected OnDialogCallback onDialogCallback;
    public Context mContext;

    public BaseDialog(Context context) {
        super(context);
        initDialog(context);
    }

    public BaseDialog(Activity context, int theme) {
        super(context, theme);
        initDialog(context);
    }

    public BaseDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initDialog(context);

    }

    private void initDialog(Context context) {
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView so that subclass findViewById calls find its
        // views.
        setContentView(getLayoutId());
        // requireNonNull throws NullPointerException if the dialog has no window.
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();
        initData();
        initEvent();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initEvent();

    protected abstract void initData();

    public void setOnDialogCallback(OnDialogCallback onDialogCallback) {
        this.onDialogCallback = onDialogCallback;
    }
}
