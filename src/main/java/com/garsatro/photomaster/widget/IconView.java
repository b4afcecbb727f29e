/*
 * An ImageView that measures itself square by passing one measure spec for both dimensions: the
 * height spec in landscape and the width spec in portrait, according to mConfig's orientation.
 */
package com.garsatro.photomaster.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class IconView extends AppCompatImageView {

    /**
     * Taken from the view's resources during construction and read on every measure.
     */
    private Configuration mConfig = this.getResources().getConfiguration();

    public IconView (Context context) {
        this(context, null);
    }

    public IconView (Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconView (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        // Example: in portrait with a width spec of exactly 200 px, both dimensions get that spec
        // and the view measures 200 x 200. Any other orientation value, such as undefined, throws
        // AssertionError.
        switch (mConfig.orientation) {
            case (Configuration.ORIENTATION_LANDSCAPE):
                super.onMeasure(heightMeasureSpec, heightMeasureSpec);
                break;
            case (Configuration.ORIENTATION_PORTRAIT):
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                break;
            default:
                throw new AssertionError("This should not be the case.");
        }
    }

}
