package com.garsatro.photomaster.widget.tab.view.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A plain coloured bar drawn under the selected tab of an indicator.
 */
public class ColorBar {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int height;
    /** 0 means as wide as the tab. */
    private int width;

    public ColorBar(Context context, int color, int height) {
        this.height = height;
        paint.setColor(color);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Draws the bar centred at the bottom of the tab spanning left..right, bottom edge at bottom.
     */
    public void draw(Canvas canvas, int left, int right, int bottom) {
        int w = width > 0 ? Math.min(width, right - left) : right - left;
        int start = left + (right - left - w) / 2;
        canvas.drawRect(start, bottom - height, start + w, bottom, paint);
    }
}
