package com.brimevex.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The circular menu FloatWindowInstance keeps a field of: the same ring of items as CircleLayout.
 */
public class CircleMenuLayout extends CircleLayout {

    public CircleMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
