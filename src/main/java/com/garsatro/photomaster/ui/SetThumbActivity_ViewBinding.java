/*
 * Connects SetThumbActivity's ten view fields to views found by ID and routes clicks on the back
 * arrow to onViewClicked. The one-argument constructor searches the window's decor view. The back
 * arrow view is also kept in its own field so unbind can remove its listener. unbind nulls every
 * field and throws if it is called twice.
 */
package com.garsatro.photomaster.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garsatro.photomaster.R;

public class SetThumbActivity_ViewBinding implements Unbinder {
  private SetThumbActivity target;

  /**
   * Held only so unbind can detach the click listener after the activity's own field has been
   * nulled.
   */
  private View asIvBaskView;

  @UiThread
  public SetThumbActivity_ViewBinding(SetThumbActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetThumbActivity_ViewBinding(final SetThumbActivity target, View source) {
    this.target = target;

    View view;
    target.statusBar = Utils.findRequiredViewAsType(source, R.id.status_bar, "field 'statusBar'", FrameLayout.class);
    // Found as a plain View first so that one reference serves both the typed field and the
    // listener, and the message names both uses for the error thrown when the view is missing.
    view = Utils.findRequiredView(source, R.id.as_iv_bask, "field 'asIvBask' and method 'onViewClicked'");
    target.asIvBask = Utils.castView(view, R.id.as_iv_bask, "field 'asIvBask'", ImageView.class);
    asIvBaskView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the
    // current one, so a fast double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.itTvDir = Utils.findRequiredViewAsType(source, R.id.it_tv_dir, "field 'itTvDir'", TextView.class);
    target.itRvAlbum = Utils.findRequiredViewAsType(source, R.id.it_rv_album, "field 'itRvAlbum'", RecyclerView.class);
    target.emptyRoot = Utils.findRequiredViewAsType(source, R.id.empty_root, "field 'emptyRoot'", LinearLayout.class);
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", LinearLayout.class);
    target.rlBottomBar = Utils.findRequiredViewAsType(source, R.id.rl_bottom_bar, "field 'rlBottomBar'", RelativeLayout.class);
    target.tvNotify = Utils.findRequiredViewAsType(source, R.id.tv_notify, "field 'tvNotify'", TextView.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetThumbActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw before any field is touched.
    this.target = null;

    target.statusBar = null;
    target.asIvBask = null;
    target.itTvDir = null;
    target.itRvAlbum = null;
    target.emptyRoot = null;
    target.topBar = null;
    target.rlBottomBar = null;
    target.tvNotify = null;
    target.ivIcon = null;
    target.tvName = null;

    // Removing the listener drops the anonymous listener's captured reference to the activity.
    asIvBaskView.setOnClickListener(null);
    asIvBaskView = null;
  }
}
