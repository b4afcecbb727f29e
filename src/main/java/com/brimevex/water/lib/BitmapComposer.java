/*
 * Draws an overlay bitmap, scaled into a target rectangle, directly onto the background bitmap and
 * returns that same background, so the background must be mutable for its Canvas to be created.
 */
package com.brimevex.water.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class BitmapComposer {

    /**
     * 合成bitmap（图像叠加）
     *
     * @param background  背景bitmap
     * @param overlay     要添加的bitmap
     * @param overlayRect 要添加的目标区域
     */
    public static Bitmap composeOverlayBitmap(Bitmap background, Bitmap overlay, Rect overlayRect) {
        if (background == null) {
            return null;
        }
        // A missing overlay or an empty rectangle leaves the background untouched.
        if (overlay == null || overlayRect == null || overlayRect.width() <= 0 || overlayRect.height() <= 0) {
            return background;
        }
        Canvas canvas = new Canvas(background);
        canvas.drawBitmap(background, 0f, 0f, null);
        canvas.drawBitmap(overlay, null, overlayRect, null);
        return background;
    }

}
