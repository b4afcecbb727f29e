/*
 * Binds six views of a PreviewVideoActivity into its fields by resource ID and clears them again.
 * The one-argument constructor searches the activity's window decor view, and the two-argument
 * constructor looks up each required view and casts it to the field's type. unbind nulls every
 * bound field and works once per binding object, throwing if it is called a second time.
 */
package com.garsatro.photomaster.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garsatro.photomaster.R;

public class PreviewVideoActivity_ViewBinding implements Unbinder {
  private PreviewVideoActivity target;

  @UiThread
  public PreviewVideoActivity_ViewBinding(PreviewVideoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PreviewVideoActivity_ViewBinding(PreviewVideoActivity target, View source) {
    this.target = target;

    // Each lookup throws at once if the ID is missing from source or the view has another type,
    // and the quoted text names the field in that error.
    target.asIvBask = Utils.findRequiredViewAsType(source, R.id.as_iv_bask, "field 'asIvBask'", ImageView.class);
    target.itToolbar = Utils.findRequiredViewAsType(source, R.id.it_toolbar, "field 'itToolbar'", LinearLayout.class);
    target.rlTopBar = Utils.findRequiredViewAsType(source, R.id.rl_top_bar, "field 'rlTopBar'", RelativeLayout.class);
    target.lpVideoView = Utils.findRequiredViewAsType(source, R.id.lp_video_view, "field 'lpVideoView'", VideoView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
    target.lpVideoController = Utils.findRequiredViewAsType(source, R.id.lp_video_controller, "field 'lpVideoController'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PreviewVideoActivity target = this.target;
    // Nulling target before the fields means a repeated unbind call fails here instead of clearing
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.asIvBask = null;
    target.itToolbar = null;
    target.rlTopBar = null;
    target.lpVideoView = null;
    target.seekBar = null;
    target.lpVideoController = null;
  }
}
