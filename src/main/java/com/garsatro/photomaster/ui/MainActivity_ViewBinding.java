/*
 * Binds MainActivity's two @BindView fields to views in its layout and releases them again. The
 * one-argument constructor looks the views up under the window's decor view. unbind sets both
 * fields and the stored target to null, so a second call throws IllegalStateException.
 */
package com.garsatro.photomaster.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garsatro.photomaster.R;
import com.garsatro.photomaster.widget.tab.view.indicator.FixedIndicatorView;
import com.garsatro.photomaster.widget.tab.view.viewpager.SViewPager;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    public MainActivity_ViewBinding(MainActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        // Throws if the id is missing from the layout or the view found there is not of the
        // expected type.
        target.tabViewPager = Utils.findRequiredViewAsType(source, R.id.tab_viewPager, "field 'tabViewPager'", SViewPager.class);
        target.tabIndicator = Utils.findRequiredViewAsType(source, R.id.tab_indicator, "field 'tabIndicator'", FixedIndicatorView.class);
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tabViewPager = null;
        target.tabIndicator = null;
    }
}
