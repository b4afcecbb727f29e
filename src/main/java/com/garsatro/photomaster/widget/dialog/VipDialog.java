/*
 * Builds a dialog with an optional title and a single button from an inflated layout. The Builder
 * creates the dialog and inflates the layout in its constructor, setTitle and setButton write to
 * the views it looks up, and create() wires the button and returns that same dialog.
 */
package com.garsatro.photomaster.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garsatro.photomaster.R;

public class VipDialog extends Dialog {

    public VipDialog(Context context) {
        super(context);
    }

    public VipDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private View mLayout;
        private VipDialog mDialog;
        private TextView mTitle;
        private Button mButton;

        private View.OnClickListener mButtonClickListener;

        public Builder(Context context) {
            mDialog = new VipDialog(context, R.style.Theme_AppCompat_Dialog);
            mLayout = ((LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_vip_lyt, null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            mTitle = mLayout.findViewById(R.id.dialog_title);
            mButton = mLayout.findViewById(R.id.dialog_button);
        }

        /**
         * Besides setting the text, this forces the title view visible, so a title the layout
         * hides shows up once it is set.
         */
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

        public VipDialog create() {
            // A click dismisses the dialog, then calls the stored listener; setButton must have
            // been called before any click.
            mButton.setOnClickListener(view -> {
                mDialog.dismiss();
                mButtonClickListener.onClick(view);
            });

            mDialog.setContentView(mLayout);
            // The dialog can be cancelled with the back key, but not by touches outside it.
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;
        }
    }
}
