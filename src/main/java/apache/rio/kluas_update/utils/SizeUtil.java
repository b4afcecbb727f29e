/*
 * Converts between dp and pixels using the display density, and sizes dialog windows in dp.
 * Dialogs can be centred, placed with a given gravity, or placed near a screen location. Each
 * setDialogSize variant makes the window background transparent and then writes the width, height
 * and position into the window's layout params.
 */
package apache.rio.kluas_update.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import apache.rio.kluas_update.R;

public class SizeUtil {
    private final static String TAG = SizeUtil.class.getSimpleName();

    static public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, which is 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    static public int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 28 px at density 2.75 gives about 10.18 + 0.5, which is 10 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    static public void setDialogSize(Context context, AlertDialog alertDialog, int width, int height) {
        Window window = alertDialog.getWindow();
        // 设置窗口的大小和位置
        // 设置window背景，默认取系统背景。如果不设置，window的padding属性无效
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.ActivityStyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Width and height are taken in dp, so 260 by 300 becomes 780 by 900 px at density 3.
        lp.width = dip2px(context, width);//宽高可设置具体大小
        lp.height = dip2px(context, height);
        window.setAttributes(lp);
    }

    static public void setDialogSize(Context context, AlertDialog alertDialog, int width, int height, int gravity) {
        Window window = alertDialog.getWindow();
        // 设置窗口的大小和位置
        // 设置window背景，默认取系统背景。如果不设置，window的padding属性无效
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.ActivityStyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(gravity);
        lp.width = dip2px(context, width);//宽高可设置具体大小
        lp.height = dip2px(context, height);
        window.setAttributes(lp);
    }

    /**
     * location must hold at least an x and a y value in pixels.
     */
    static public void setDialogSize(Context context, AlertDialog alertDialog, int width, int height, int[] location) {
        Window window = alertDialog.getWindow();
        // 设置窗口的大小和位置
        // 设置window背景，默认取系统背景。如果不设置，window的padding属性无效
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams lp = window.getAttributes();
        // With LEFT|TOP gravity, lp.x and lp.y are offsets from the top-left corner; the window is
        // shifted 76 dp left of and 8 dp below the given point.
        int a = location[0] - dip2px(context, 76);
        int b = location[1] + dip2px(context, 8);
        Log.d(TAG, "location :x =" + a + " , y= " + b);
        // If the shifted x or y is zero or less, x falls back to width + 4 dp and y to the raw
        // location[1]. For example, at density 2 with location {100, 50}, a is 100 − 152 = −52, so
        // x is dip2px(width + 4), while b is 50 + 16 = 66 and is kept.
        lp.x = a <= 0 ? dip2px(context, width + 4) : a;
        lp.y = b <= 0 ? location[1] : b;
        lp.width = dip2px(context, width);//宽高可设置具体大小
        lp.height = dip2px(context, height);
        window.setAttributes(lp);
    }
}
