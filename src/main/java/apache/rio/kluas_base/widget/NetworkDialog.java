/*
 * One-button notice dialog built through a nested Builder. The constructor inflates the layout and
 * finds the button, setButton stores the label and listener, and create wires the click and
 * returns the dialog. The dialog can only be closed through its button.
 */
package apache.rio.kluas_base.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garsatro.photomaster.R;

/**
 * "No network" notice with one button, built like NotifyDialog.
 */
public class NetworkDialog extends Dialog {

    public NetworkDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private View mLayout;
        private NetworkDialog mDialog;
        private Button mButton;
        private View.OnClickListener mButtonClickListener;

        public Builder(Context context) {
            mDialog = new NetworkDialog(context, R.style.Theme_AppCompat_Dialog);
            // Inflated without a parent; the dialog supplies the layout params when the view is
            // added.
            mLayout = LayoutInflater.from(context).inflate(R.layout.dialog_network_lyt, null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The layout must contain a view with this id, or mButton is null and setButton fails.
            mButton = mLayout.findViewById(R.id.dialog_button);
        }

        /**
         * Must be called before create, because create is where the stored listener is wired to
         * the button.
         */
        public Builder setButton(String text, View.OnClickListener listener) {
            mButton.setText(text);
            mButtonClickListener = listener;
            return this;
        }

        public NetworkDialog create() {
            // Dismissed first, then the listener runs with the clicked view.
            mButton.setOnClickListener(view -> {
                mDialog.dismiss();
                if (mButtonClickListener != null) {
                    mButtonClickListener.onClick(view);
                }
            });
            mDialog.setContentView(mLayout);
            // Back presses and outside touches do not close it, so the button is the only way out.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;
        }
    }
}
