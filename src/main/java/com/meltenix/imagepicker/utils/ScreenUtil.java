/*
 * Converts dp to pixels, rounding half up: 10dp at density 2.75 gives 27.5, which plus 0.5
 * truncates to 28.
 */
package com.meltenix.imagepicker.utils;

import android.content.Context;

/**
 * Screen unit conversions.
 */
public class ScreenUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
