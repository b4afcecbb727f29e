/*
 * Builds a pager and a FixedIndicatorView joined by IndicatorViewPager, with three tabs, and
 * checks that they move together. A tap on a tab shows its page, resumes only that page's
 * fragment, recolours the tabs and reports one {previous, current} change. A page set on the pager
 * from outside moves the selected tab. A swipe changes the page only while setCanScroll allows
 * scrolling.
 */
package com.garsatro.photomaster.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.garsatro.photomaster.widget.tab.view.indicator.FixedIndicatorView;
import com.garsatro.photomaster.widget.tab.view.indicator.IndicatorViewPager;
import com.garsatro.photomaster.widget.tab.view.indicator.transition.OnTransitionTextListener;
import com.garsatro.photomaster.widget.tab.view.viewpager.SViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * A plain Application is used instead of the app's own application class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TabWidgetsTest {

    /**
     * Text colours the transition listener gives the selected and unselected tabs, compared
     * against getCurrentTextColor.
     */
    static final int SELECTED = Color.RED;
    static final int UNSELECTED = Color.BLUE;

    /**
     * Empty page; the test looks only at whether it is resumed.
     */
    public static class PageFragment extends Fragment {
    }

    /** Hosts a pager and an indicator tied together the way MainActivity does. */
    public static class HostActivity extends FragmentActivity {
        SViewPager pager;
        FixedIndicatorView indicator;
        /**
         * getFragmentForPage returns these same instances, so the test can read their resumed
         * state.
         */
        final Fragment[] pages = {new PageFragment(), new PageFragment(), new PageFragment()};
        /**
         * One {previous, current} pair for each page change that is reported.
         */
        final List<int[]> changes = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            pager = new SViewPager(this);
            pager.setId(View.generateViewId());
            indicator = new FixedIndicatorView(this);
            // The pager takes all the height the 120 px indicator leaves, so it has a nonzero size
            // to swipe on.
            root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            root.addView(indicator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));
            setContentView(root);
            // Tabs turn red and size 12 when selected, and blue and size 10 otherwise.
            indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(SELECTED, UNSELECTED).setSize(12, 10));
            IndicatorViewPager ivp = new IndicatorViewPager(indicator, pager);
            ivp.setAdapter(new IndicatorViewPager.IndicatorFragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public int getCount() {
                    return pages.length;
                }

                @Override
                public View getViewForTab(int position, View convertView, ViewGroup container) {
                    // A tab view passed in for reuse is relabelled rather than recreated.
                    TextView tab = convertView != null ? (TextView) convertView : new TextView(container.getContext());
                    tab.setText("tab" + position);
                    return tab;
                }

                @Override
                public Fragment getFragmentForPage(int position) {
                    return pages[position];
                }
            });
            ivp.setOnIndicatorPageChangeListener((pre, cur) -> changes.add(new int[]{pre, cur}));
        }
    }

    private static TextView tab(HostActivity a, int i) {
        // The indicator's children are the tab views in position order.
        return (TextView) a.indicator.getChildAt(i);
    }

    @Test
    public void tappingATabShowsItsPageAndTheIndicatorFollowsThePager() {
        HostActivity a = Robolectric.buildActivity(HostActivity.class).setup().get();
        assertEquals(3, a.indicator.getChildCount());
        assertEquals("tab2", tab(a, 2).getText().toString());
        // Page 0 starts selected.
        assertTrue(tab(a, 0).isSelected());

        tab(a, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, a.pager.getCurrentItem());
        // Only the shown page is resumed; page 0 is no longer resumed once page 2 shows.
        assertTrue(a.pages[2].isResumed());
        assertFalse(a.pages[0].isResumed());
        assertTrue(tab(a, 2).isSelected());
        assertFalse(tab(a, 0).isSelected());
        assertEquals(SELECTED, tab(a, 2).getCurrentTextColor());
        assertEquals(UNSELECTED, tab(a, 0).getCurrentTextColor());
        // The jump from 0 to 2 is reported once, as {0, 2}, with no step through 1.
        assertEquals(1, a.changes.size());
        assertEquals(0, a.changes.get(0)[0]);
        assertEquals(2, a.changes.get(0)[1]);

        // A page change made from outside (as MainActivity does on its events) moves the tab too.
        a.pager.setCurrentItem(1, true);
        // Runs the posted page-change work before the tab is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab(a, 1).isSelected());
        assertFalse(tab(a, 2).isSelected());
    }

    @Test
    public void swipingChangesPagesOnlyWhileScrollingIsAllowed() {
        HostActivity a = Robolectric.buildActivity(HostActivity.class).setup().get();

        swipeLeft(a.pager);
        // One swipe moves from page 0 to page 1.
        assertEquals(1, a.pager.getCurrentItem());

        // With scrolling turned off, the same swipe leaves the page and the selected tab at 1.
        a.pager.setCanScroll(false);
        swipeLeft(a.pager);
        assertEquals(1, a.pager.getCurrentItem());
        assertTrue(tab(a, 1).isSelected());
    }

    private static void swipeLeft(View pager) {
        // The pager must be laid out; a width of 0 would make every x coordinate 0 and the swipe
        // would go nowhere.
        int w = pager.getWidth();
        int y = pager.getHeight() / 2;
        assertTrue(w > 0);
        long t = SystemClock.uptimeMillis();
        // Down at 90% of the width; ten moves 10 ms apart each step 8% left, so move i=10 is at
        // 0.9-0.8 = 10%.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - 0.08f * i), y, 0));
        }
        // Up at 10% after 110 ms: a fast drag over 80% of the width.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
