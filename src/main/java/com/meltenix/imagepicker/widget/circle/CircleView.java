/*
 * Clips the image view's drawing to a rounded rectangle the size of the view. The corners have a
 * 6dp radius, and the clip path is rebuilt on each draw from the current width and height.
 */
package com.meltenix.imagepicker.widget.circle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Thumbnail image view drawn inside a rounded rectangle.
 */
public class CircleView extends AppCompatImageView {
    private static final float RADIUS_DP = 6f;
    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public CircleView(Context context) {
        super(context);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At density 3 the radius is 18 pixels. Recomputing it here picks up size and density
        // changes without any extra hooks.
        float r = RADIUS_DP * getResources().getDisplayMetrics().density;
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, r, r, Path.Direction.CW);
        // Saving and restoring around the clip limits it to the image drawn by super, so it does
        // not affect later drawing on the same canvas.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
