/*
 * Applies one of two text styles to a tab: onTransition sets the view's selected flag, finds the
 * first TextView inside the tab, and applies the colour and size for that state. Colour and size
 * are optional: each is applied only when configured, so an unconfigured listener just toggles
 * selected state.
 */
package com.garsatro.photomaster.widget.tab.view.indicator.transition;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Styles an indicator's tab by its state: the text colour and size of the selected or unselected
 * tab, and the view's selected state (so an icon drawn from a selector follows it).
 */
public class OnTransitionTextListener {

    private int selectColor;
    private int unSelectColor;
    private float selectSize;
    private float unSelectSize;
    /**
     * Set only by setColor, so an unset colour is told apart from colour 0, which would make the
     * text transparent.
     */
    private boolean hasColor;

    public OnTransitionTextListener() {
    }

    public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
        this.selectColor = selectColor;
        this.unSelectColor = unSelectColor;
        hasColor = true;
        return this;
    }

    /** Sizes in sp. */
    public OnTransitionTextListener setSize(float selectSize, float unSelectSize) {
        this.selectSize = selectSize;
        this.unSelectSize = unSelectSize;
        return this;
    }

    public void onTransition(View tabView, int position, boolean selected) {
        // Selected state is set even when the tab holds no TextView.
        tabView.setSelected(selected);
        TextView textView = getTextView(tabView);
        if (textView == null) {
            return;
        }
        if (hasColor) {
            textView.setTextColor(selected ? selectColor : unSelectColor);
        }
        float size = selected ? selectSize : unSelectSize;
        // A size of 0 or less leaves the text size alone; both sizes are 0 until setSize is
        // called.
        if (size > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    /**
     * Depth-first search in child order: the view itself if it is a TextView, otherwise the first
     * TextView found in its subtree, or null.
     */
    private TextView getTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = getTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
