package com.garsatro.photomaster.widget.circle;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's name for the vault's rounded thumbnail view (com.meltenix.imagepicker.widget.circle.CircleView).
 */
public class CircleView extends com.meltenix.imagepicker.widget.circle.CircleView {

    public CircleView(Context context) {
        super(context);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
