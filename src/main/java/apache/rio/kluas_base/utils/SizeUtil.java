/*
 * Dialog sizing helpers. The width-only overloads set the window themselves; the width-and-height
 * overloads and dip2px delegate to the kluas_update SizeUtil, passing the dialog's context.
 */
package apache.rio.kluas_base.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.garsatro.photomaster.R;

/**
 * dp to px and the size and place of dialog windows (sizes in dp): the kluas_update SizeUtil without
 * its Context parameter (the dialog's own context is used).
 */
public class SizeUtil {

    static public int dip2px(Context context, float dpValue) {
        return apache.rio.kluas_update.utils.SizeUtil.dip2px(context, dpValue);
    }

    static public void setDialogSize(AlertDialog alertDialog, int width) {
        // A dialog given only a width is centered.
        setDialogSize(Gravity.CENTER, alertDialog, width);
    }

    static public void setDialogSize(int gravity, AlertDialog alertDialog, int width) {
        Context context = alertDialog.getContext();
        Window window = alertDialog.getWindow();
        // 设置window背景，默认取系统背景。如果不设置，window的padding属性无效
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Applies the ActivityStyle window animations to the dialog's enter and exit.
        window.setWindowAnimations(R.style.ActivityStyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Gravity sets where the window sits on screen, such as Gravity.BOTTOM for a bottom sheet.
        window.setGravity(gravity);
        // The width is given in dp and converted with the dialog's own context, so it follows that
        // screen's density.
        lp.width = dip2px(context, width);
        // Height follows the content; only the width is fixed.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Changes to lp take effect only once they are written back to the window.
        window.setAttributes(lp);
    }

    static public void setDialogSize(AlertDialog alertDialog, int width, int height) {
        apache.rio.kluas_update.utils.SizeUtil.setDialogSize(alertDialog.getContext(), alertDialog, width, height);
    }

    static public void setDialogSize(AlertDialog alertDialog, int width, int height, int[] location) {
        apache.rio.kluas_update.utils.SizeUtil.setDialogSize(alertDialog.getContext(), alertDialog, width, height, location);
    }
}
