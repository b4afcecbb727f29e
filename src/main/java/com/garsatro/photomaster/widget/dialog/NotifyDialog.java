/*
 * Builds a dialog with an optional title, a check box and one button from an inflated layout. The
 * Builder inflates the layout and creates the dialog up front, and its setters fill the views or
 * store listeners. create() attaches handlers that forward to the stored listeners, then returns
 * that same dialog.
 */
package com.garsatro.photomaster.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garsatro.photomaster.R;

public class NotifyDialog extends Dialog {

    public NotifyDialog(Context context) {
        super(context);
    }

    public NotifyDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private View mLayout;
        private NotifyDialog mDialog;
        private TextView mTitle;
        private CheckBox mCheckBox;
        private Button mButton;

        private View.OnClickListener mButtonClickListener;
        private CompoundButton.OnCheckedChangeListener mCheckedChangeListener;

        public Builder(Context context) {
            mDialog = new NotifyDialog(context, R.style.Theme_AppCompat_Dialog);
            mLayout = ((LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_notify_lyt, null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            mTitle = mLayout.findViewById(R.id.dialog_title);
            mCheckBox = mLayout.findViewById(R.id.dialog_cb);
            mButton = mLayout.findViewById(R.id.dialog_button);
        }

        public Builder setTitle(String title) {
            mTitle.setText(title);
            mTitle.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setButton(String text, View.OnClickListener listener) {
            mButton.setText(text);
            mButtonClickListener = listener;
            return this;
        }

        /**
         * The listener is only stored; create() forwards every check box change to it, so it must
         * be set before the box is toggled or the forwarding lambda calls a null listener.
         */
        public Builder setCheckedChanged(CompoundButton.OnCheckedChangeListener listener) {
            mCheckedChangeListener = listener;
            return this;
        }

        public NotifyDialog create() {
            // A button click dismisses the dialog first and then calls the listener given to
            // setButton, which must have been set by then.
            mButton.setOnClickListener(view -> {
                mDialog.dismiss();
                mButtonClickListener.onClick(view);
            });

            // The wrapper reads the field on each change, so a listener set after create() is
            // still used.
            mCheckBox.setOnCheckedChangeListener((CompoundButton compoundButton, boolean b) ->
                    mCheckedChangeListener.onCheckedChanged(compoundButton, b));

            // setContentView makes the inflated layout the dialog's content; the back key cancels
            // the dialog but outside touches do not.
            mDialog.setContentView(mLayout);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;
        }
    }
}
