/*
 * Horizontal LinearLayout whose children are the tabs from the adapter, each given equal weight.
 * currentItem is the only selection state: taps do not change it, they only report to the
 * OnItemSelectListener, and setCurrentItem restyles every tab and redraws. dispatchDraw paints the
 * ColorBar over the selected child after the tabs themselves.
 */
package com.garsatro.photomaster.widget.tab.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garsatro.photomaster.widget.tab.view.indicator.slidebar.ColorBar;
import com.garsatro.photomaster.widget.tab.view.indicator.transition.OnTransitionTextListener;

/**
 * A row of tabs of equal width, built from an IndicatorFragmentPagerAdapter. One tab is selected;
 * a tap on a tab is reported to the OnItemSelectListener (IndicatorViewPager turns it into a page
 * change). The selected tab is styled by the transition listener and underlined by the scroll bar.
 */
public class FixedIndicatorView extends LinearLayout {

    public interface OnItemSelectListener {
        void onItemSelected(View selectItemView, int select, int preSelect);
    }

    private ColorBar scrollBar;
    private OnTransitionTextListener transitionListener;
    private OnItemSelectListener onItemSelectListener;
    /**
     * -1 means no tab selected; then no tab is styled as selected and no bar is drawn.
     */
    private int currentItem = -1;

    public FixedIndicatorView(Context context) {
        this(context, null);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    public void setScrollBar(ColorBar scrollBar) {
        this.scrollBar = scrollBar;
        // Redraws so the new bar replaces the old one.
        invalidate();
    }

    public void setOnTransitionListener(OnTransitionTextListener transitionListener) {
        this.transitionListener = transitionListener;
        // Restyles the existing tabs at once with the new listener.
        updateTabs();
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    /** (Re)builds one tab per page, handing each existing tab view back as convertView. */
    public void setAdapter(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter) {
        int count = adapter.getCount();
        View[] tabs = new View[count];
        for (int i = 0; i < count; i++) {
            // All tab views are obtained before removeAllViews, because old children are passed
            // back as convertView and getChildAt would return nothing after removal.
            tabs[i] = adapter.getViewForTab(i, i < getChildCount() ? getChildAt(i) : null, this);
        }
        removeAllViews();
        for (int i = 0; i < count; i++) {
            final int position = i;
            View tab = tabs[i];
            // Width 0 with weight 1 makes every tab take the same share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tab.setOnClickListener(v -> {
                if (onItemSelectListener != null) {
                    // preSelect is currentItem at tap time; the selection only changes when
                    // someone calls setCurrentItem.
                    onItemSelectListener.onItemSelected(v, position, currentItem);
                }
            });
        }
        // Keeps the selection inside the new tab count: selected 3 with a new count of 2 becomes
        // 1, and a count of 0 gives -1.
        if (currentItem >= count) {
            currentItem = count - 1;
        }
        updateTabs();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        currentItem = item;
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            if (transitionListener != null) {
                // With a transition listener the listener sets selected state and text style;
                // without one, only selected state changes.
                transitionListener.onTransition(tab, i, i == currentItem);
            } else {
                tab.setSelected(i == currentItem);
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The range check skips the bar when nothing is selected or the selection is past the
        // current children.
        if (scrollBar != null && currentItem >= 0 && currentItem < getChildCount()) {
            View tab = getChildAt(currentItem);
            // Tab left and right are in this layout's coordinates, and the bar's bottom edge sits
            // at the layout's full height.
            scrollBar.draw(canvas, tab.getLeft(), tab.getRight(), getHeight());
        }
    }
}
