/*
 * Shows centered dialogs, 328 dp wide, built from a layout and style. Each show method first
 * dismisses whatever dialog the shared static mCommonDialog holds, then creates, shows and sizes a
 * new one and stores it in that field. showXm and showXmTrue put a title and content into the same
 * layout and report only confirm to the listener, and showXm also starts a TimerCountUtils on the
 * confirm view. showAgreement uses a different layout, can't be closed with back, and reports both
 * confirm and cancel.
 */
package com.garsatro.photomaster.widget;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.garsatro.photomaster.R;
import com.garsatro.photomaster.utils.TimerCountUtils;

public class DialogManager {

    /**
     * The dialog most recently shown by any method here. Each method dismisses it before replacing
     * it, and the click handlers dismiss whatever it holds at the moment of the click.
     */
    private static Dialog mCommonDialog;


    /**
     * Button callbacks. Only showAgreement calls cancel; showXm and showXmTrue call only confirm.
     */
    public interface  OnConfirmListener{
        void confirm();
        void cancel();
    }
   /**
    * Cancel only closes the dialog and does not call the listener. Confirm closes the dialog first
    * and then calls listener.confirm, so the listener runs after the dialog is dismissed. The
    * listener must be non-null by the time confirm is tapped.
    */
   public static void showXm(Activity activity,String title,String content, OnConfirmListener listener){
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.fhad_cancel_user_dialog, null);

        if (mCommonDialog != null) {
            mCommonDialog.dismiss();
        }
        mCommonDialog = new Dialog(activity, R.style.fhad_dialog_from_center_bg_transparent);
        mCommonDialog.setContentView(dialogView);
        // Back or an outside tap may close the dialog, and no listener method is called in that
        // case.
        mCommonDialog.setCancelable(true);
        mCommonDialog.show();

        WindowManager.LayoutParams params = mCommonDialog.getWindow().getAttributes();
        // Converts 328 dp to pixels using the screen density, e.g. 656 px at density 2.0; the cast
        // drops any fraction.
        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 328, activity.getResources().getDisplayMetrics());
        mCommonDialog.getWindow().setAttributes(params);


        TextView tv_title =(TextView) dialogView.findViewById(R.id.tv_title);
        TextView tv_content =(TextView) dialogView.findViewById(R.id.tv_content);
        TextView tv_cancel =(TextView) dialogView.findViewById(R.id.tv_cancel);
        TextView tv_confirm =(TextView) dialogView.findViewById(R.id.tv_confirm);
        // TimerCountUtils receives the activity, a span of 1000 * 10L = 10000 and the confirm
        // view, and it is started before the texts are set.
        TimerCountUtils timer = new TimerCountUtils(activity,1000 * 10L,tv_confirm);
        timer.start();

       tv_title.setText(title);
       tv_content.setText(content);

        tv_cancel.setOnClickListener(v -> {
            mCommonDialog.dismiss();
        });
        tv_confirm.setOnClickListener(v -> {
            mCommonDialog.dismiss();
            listener.confirm();
        });
    }

    /**
     * Same dialog as showXm but without the timer. Here confirm calls listener.confirm before
     * dismissing, so the listener runs while the dialog is still open.
     */
    public static void showXmTrue(Activity activity,String title,String content, OnConfirmListener listener){
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.fhad_cancel_user_dialog, null);

        if (mCommonDialog != null) {
            mCommonDialog.dismiss();
        }
        mCommonDialog = new Dialog(activity, R.style.fhad_dialog_from_center_bg_transparent);
        mCommonDialog.setContentView(dialogView);
        mCommonDialog.setCancelable(true);
        mCommonDialog.show();

        WindowManager.LayoutParams params = mCommonDialog.getWindow().getAttributes();
        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 328, activity.getResources().getDisplayMetrics());
        mCommonDialog.getWindow().setAttributes(params);


        TextView tv_title =(TextView) dialogView.findViewById(R.id.tv_title);
        TextView tv_content =(TextView) dialogView.findViewById(R.id.tv_content);
        TextView tv_cancel =(TextView) dialogView.findViewById(R.id.tv_cancel);
        TextView tv_confirm =(TextView) dialogView.findViewById(R.id.tv_confirm);

        tv_title.setText(title);
        tv_content.setText(content);

        tv_cancel.setOnClickListener(v -> {
            mCommonDialog.dismiss();
        });
        tv_confirm.setOnClickListener(v -> {
            listener.confirm();
            mCommonDialog.dismiss();
        });
    }

   /**
    * setCancelable(false) below means back can't close this dialog. It ends only through its two
    * buttons, and each one calls the listener before dismissing.
    */
   public static void showAgreement(Activity activity, OnConfirmListener listener){
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.fhad_dialog_agrement, null);

        if (mCommonDialog != null) {
            mCommonDialog.dismiss();
        }
        mCommonDialog = new Dialog(activity, R.style.fhad_dialog_from_center_bg_transparent);
        mCommonDialog.setContentView(dialogView);
        mCommonDialog.setCancelable(false);
        mCommonDialog.show();

        WindowManager.LayoutParams params = mCommonDialog.getWindow().getAttributes();
        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 328, activity.getResources().getDisplayMetrics());
        mCommonDialog.getWindow().setAttributes(params);




        dialogView.findViewById(R.id.tv_confirm).setOnClickListener(v -> {

            listener.confirm();
            mCommonDialog.dismiss();
        });

       dialogView.findViewById(R.id.tv_cancel).setOnClickListener(v -> {

           listener.cancel();
           mCommonDialog.dismiss();
       });
    }

}
