/*
 * Builds a dialog showing an icon, an optional title and one button from an inflated layout. The
 * Builder creates the dialog and inflates the layout in its constructor. Its setters write
 * straight into the views it looks up, and create() wires the button and returns that same dialog
 * instance, so each Builder yields one dialog.
 */
package com.garsatro.photomaster.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsatro.photomaster.R;

public class DiyDialog extends Dialog {

    public DiyDialog(Context context) {
        super(context);
    }

    public DiyDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private View mLayout;
        private DiyDialog mDialog;
        private ImageView mIcon;
        private TextView mTitle;
        private Button mButton;

        private View.OnClickListener mButtonClickListener;

        public Builder(Context context) {
            mDialog = new DiyDialog(context, R.style.Theme_AppCompat_Dialog);
            mLayout = ((LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_diy_lyt, null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // These lookups expect the layout to hold views with these ids, and the setters use
            // them without null checks.
            mIcon = mLayout.findViewById(R.id.dialog_icon);
            mTitle = mLayout.findViewById(R.id.dialog_title);
            mButton = mLayout.findViewById(R.id.dialog_button);
        }

        public Builder setIcon(int icon) {
            mIcon.setImageResource(icon);
            return this;
        }

        public Builder setIcon(Bitmap bitmap) {
            mIcon.setImageBitmap(bitmap);
            return this;
        }

        public Builder setTitle(String title) {
            mTitle.setText(title);
            mTitle.setVisibility(View.VISIBLE);
            return this;
        }

        /**
         * The listener is only stored here and is read when the button is clicked, so a call after
         * create() still takes effect; if setButton is never called, a click calls onClick on
         * null.
         */
        public Builder setButton(String text, View.OnClickListener listener) {
            mButton.setText(text);
            mButtonClickListener = listener;
            return this;
        }

        public DiyDialog create() {
            mButton.setOnClickListener(view -> {
                // Dismissing first means the dialog is already closing when the caller's listener
                // runs.
                mDialog.dismiss();
                mButtonClickListener.onClick(view);
            });

            mDialog.setContentView(mLayout);
            // The back key cancels the dialog, but touches outside it do not.
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;
        }
    }
}
