/*
 * Builds the anti-aliased stroke Paints of the crop overlay, converting the dp widths to pixels
 * for the given context's display.
 */
package com.brimevex.water.crop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * Paints of the crop overlay: a thin white border line and thicker white corners, widths in dp.
 */
public class PaintUtil {

    private static final float KCornerThicknessDP = 5;
    private static final float KLineThicknessDP = 1;

    /**
     * Both thickness getters return dp, not pixels; convert before drawing with them.
     */
    public static float getCornerThickness() {
        return KCornerThicknessDP;
    }

    public static float getLineThickness() {
        return KLineThicknessDP;
    }

    public static Paint newBorderPaint(Context context) {
        return newStrokePaint(context, KLineThicknessDP, Color.parseColor("#AAFFFFFF"));
    }

    public static Paint newCornerPaint(Context context) {
        return newStrokePaint(context, KCornerThicknessDP, Color.WHITE);
    }

    private static Paint newStrokePaint(Context context, float thicknessDP, int color) {
        // applyDimension multiplies by the display density, so 5 dp becomes 10 px at density 2.
        float thicknessPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, thicknessDP,
                context.getResources().getDisplayMetrics());
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(thicknessPx);
        // STROKE draws only outlines, so rects drawn with these paints stay see-through inside.
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        return paint;
    }
}
