/*
 * Connects a HomeFragment to its inflated layout. The constructor looks up each required view by
 * id, stores it in the fragment's field and routes iv_add clicks to onViewClicked; unbind reverses
 * all of this.
 */
package com.garsatro.photomaster.ui.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garsatro.photomaster.R;
import com.garsatro.photomaster.widget.tab.view.indicator.FixedIndicatorView;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  private View ivAddClickView;

  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    target.homeIndicator = Utils.findRequiredViewAsType(source, R.id.home_indicator, "field 'homeIndicator'", FixedIndicatorView.class);
    target.homeViewPager = Utils.findRequiredViewAsType(source, R.id.home_viewPager, "field 'homeViewPager'", ViewPager.class);
    // The view is fetched once and used both for the ivAdd field and as the click source. The
    // description string appears in the error if the id is missing.
    view = Utils.findRequiredView(source, R.id.iv_add, "field 'ivAdd' and method 'onViewClicked'");
    target.ivAdd = Utils.castView(view, R.id.iv_add, "field 'ivAdd'", ImageView.class);
    ivAddClickView = view;
    // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so the dialog
    // opens once per burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // target doubles as the bound flag: it is cleared first, so a second unbind fails here instead
    // of touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.homeIndicator = null;
    target.homeViewPager = null;
    target.ivAdd = null;

    ivAddClickView.setOnClickListener(null);
    ivAddClickView = null;
  }
}
