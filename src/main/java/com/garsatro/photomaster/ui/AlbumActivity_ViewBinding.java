/*
 * Binds AlbumActivity's view fields from a root view, wires its click handlers, and undoes both in
 * unbind. Each lookup is required, so a missing id or a wrong view type throws. The error message
 * quotes the field and method that needed the view. Clickable views are also kept in private
 * fields so that unbind can remove their listeners. Each listener is a DebouncingOnClickListener,
 * so a quick double tap runs the handler once.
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

/**
 * Written by hand in the form of the generated bindings: binds AlbumActivity's @BindView fields
 * and its five @OnClick handlers. unbind() reverses both and may run only once.
 */
public class AlbumActivity_ViewBinding implements Unbinder {
  private AlbumActivity target;

  private View ivAddView;

  private View asIvBaskView;

  private View itRestoreLytView;

  private View itDeleteLytView;

  private View ivPickView;

  @UiThread
  public AlbumActivity_ViewBinding(AlbumActivity target) {
    // Uses the window's decor view as the root, so this only works after the activity's content
    // view is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AlbumActivity_ViewBinding(final AlbumActivity target, View source) {
    this.target = target;

    View view;
    // Finds and casts in one step, for fields that need no click handler.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    // Clickable views are looked up once and then cast for the field. The description names both
    // the field and the method, so a failure says which binding needed the view.
    view = Utils.findRequiredView(source, R.id.iv_add, "field 'ivAdd' and method 'onIvAddClicked'");
    target.ivAdd = Utils.castView(view, R.id.iv_add, "field 'ivAdd'", ImageView.class);
    // Kept so that unbind can clear this view's listener after the target's fields are nulled.
    ivAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The handler calls the final target captured by the constructor, not this.target; unbind
        // removes the listener, so this is not reached after unbinding.
        target.onIvAddClicked();
      }
    });
    target.itRvAlbum = Utils.findRequiredViewAsType(source, R.id.it_rv_album, "field 'itRvAlbum'", RecyclerView.class);
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", LinearLayout.class);
    target.itTvDir = Utils.findRequiredViewAsType(source, R.id.it_tv_dir, "field 'itTvDir'", TextView.class);
    view = Utils.findRequiredView(source, R.id.as_iv_bask, "field 'asIvBask' and method 'onAsIvBaskClicked'");
    target.asIvBask = Utils.castView(view, R.id.as_iv_bask, "field 'asIvBask'", ImageView.class);
    asIvBaskView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAsIvBaskClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.it_restore_lyt, "field 'itRestoreLyt' and method 'onItRestoreLytClicked'");
    target.itRestoreLyt = Utils.castView(view, R.id.it_restore_lyt, "field 'itRestoreLyt'", LinearLayout.class);
    itRestoreLytView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItRestoreLytClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.it_delete_lyt, "field 'itDeleteLyt' and method 'onItDeleteLytClicked'");
    target.itDeleteLyt = Utils.castView(view, R.id.it_delete_lyt, "field 'itDeleteLyt'", LinearLayout.class);
    itDeleteLytView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItDeleteLytClicked();
      }
    });
    // bottomBar, emptyRoot, rlBottomBar and statusBar are plain field bindings with no handler.
    target.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'bottomBar'", LinearLayout.class);
    target.emptyRoot = Utils.findRequiredViewAsType(source, R.id.empty_root, "field 'emptyRoot'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_pick, "field 'ivPick' and method 'onIvPickClicked'");
    target.ivPick = Utils.castView(view, R.id.iv_pick, "field 'ivPick'", ImageView.class);
    ivPickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIvPickClicked();
      }
    });
    target.rlBottomBar = Utils.findRequiredViewAsType(source, R.id.rl_bottom_bar, "field 'rlBottomBar'", RelativeLayout.class);
    target.statusBar = Utils.findRequiredViewAsType(source, R.id.status_bar, "field 'statusBar'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlbumActivity target = this.target;
    // A second unbind finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before anything else, so a repeated call fails at the check above instead
    // of working on half-cleared state.
    this.target = null;

    // Nulling the fields lets the activity's views be collected after unbinding.
    target.tvName = null;
    target.ivAdd = null;
    target.itRvAlbum = null;
    target.topBar = null;
    target.itTvDir = null;
    target.asIvBask = null;
    target.itRestoreLyt = null;
    target.itDeleteLyt = null;
    target.bottomBar = null;
    target.emptyRoot = null;
    target.ivPick = null;
    target.rlBottomBar = null;
    target.statusBar = null;

    // Removing each listener drops the anonymous listener that holds the activity, then the stored
    // view is cleared.
    ivAddView.setOnClickListener(null);
    ivAddView = null;
    asIvBaskView.setOnClickListener(null);
    asIvBaskView = null;
    itRestoreLytView.setOnClickListener(null);
    itRestoreLytView = null;
    itDeleteLytView.setOnClickListener(null);
    itDeleteLytView = null;
    ivPickView.setOnClickListener(null);
    ivPickView = null;
  }
}
