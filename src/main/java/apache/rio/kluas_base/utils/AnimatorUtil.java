/*
 * Vertical slide animations for bars, plus a dp-to-pixel helper.
 */
package apache.rio.kluas_base.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

/**
 * Slides a bar out of sight (down by the given px) and back.
 */
public class AnimatorUtil {
    private static final long DURATION = 300;

    public static void hide(View view, int px) {
        // Always starts from translationY 0, not from the view's current offset.
        ObjectAnimator.ofFloat(view, "translationY", 0, px).setDuration(DURATION).start();
    }

    public static void show(View view, int px) {
        ObjectAnimator.ofFloat(view, "translationY", px, 0).setDuration(DURATION).start();
    }

    public static int dip2px(Context context, int dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The added 0.5 rounds to the nearest pixel before the cast truncates: 3dp at density 1.5
        // gives 4.5 + 0.5 = 5.0, so the result is 5.
        return (int) (dpValue * scale + 0.5f);
    }
}
