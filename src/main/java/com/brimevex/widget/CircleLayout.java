/*
 * Places its children evenly around a circle and forwards child taps to one OnItemClickListener.
 * onViewAdded gives each added child a click listener, replacing any it had. That listener reports
 * the child, its index, its id and its tag text. onMeasure sizes the layout from the largest
 * child. onLayout places child i at angle 2πi/count, counted clockwise from the top.
 */
package com.brimevex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out evenly on a circle around its centre, the first one at the top, and reports
 * a tap on a child with the child itself, its index, its id and its tag.
 */
public class CircleLayout extends ViewGroup {

    public interface OnItemClickListener {
        void onItemClick(View parent, int position, long id, String tag);
    }

    private OnItemClickListener mOnItemClickListener;

    public CircleLayout(Context context) {
        this(context, null);
    }

    public CircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // The listener and indexOfChild are both read at tap time, so setOnItemClickListener can
        // come before or after children are added, and the index reflects later removals.
        child.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                Object tag = v.getTag();
                mOnItemClickListener.onItemClick(v, indexOfChild(v), v.getId(), tag == null ? null : tag.toString());
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // UNSPECIFIED lets each child take its own preferred size, regardless of this layout's
        // limits.
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int child = 0;
        for (int i = 0; i < getChildCount(); i++) {
            child = Math.max(child, Math.max(getChildAt(i).getMeasuredWidth(), getChildAt(i).getMeasuredHeight()));
        }
        // Room for a ring of children: three child sizes across.
        int size = child * 3 + getPaddingLeft() + getPaddingRight();
        // For example, a largest child of 48 px with no padding asks for 144 px each way;
        // resolveSize then fits that into the parent's spec.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int cx = (r - l) / 2;
        int cy = (b - t) / 2;
        int child = 0;
        for (int i = 0; i < count; i++) {
            child = Math.max(child, Math.max(getChildAt(i).getMeasuredWidth(), getChildAt(i).getMeasuredHeight()));
        }
        // The radius is inset by half the largest child so that children stay inside the bounds.
        // Example: a 300×300 layout with a 60 px child gives radius 150 − 30 = 120. Max(0, …)
        // keeps the radius from going negative when children are larger than the layout.
        int radius = Math.max(0, Math.min(cx, cy) - child / 2);
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            // The -π/2 offset puts index 0 at the top. With four children the angles are -90°, 0°,
            // 90° and 180°, which places them top, right, bottom and left, since screen y grows
            // downward.
            double angle = 2 * Math.PI * i / count - Math.PI / 2;
            int x = cx + (int) (radius * Math.cos(angle)) - v.getMeasuredWidth() / 2;
            int y = cy + (int) (radius * Math.sin(angle)) - v.getMeasuredHeight() / 2;
            v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
        }
    }
}
