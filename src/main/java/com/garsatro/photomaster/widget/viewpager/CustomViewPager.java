/*
 * Subclasses ViewPager and adds nothing beyond the two constructors needed to create it from code
 * or from an XML layout.
 */
package com.garsatro.photomaster.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
