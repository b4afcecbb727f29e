/*
 * Looks up the countdown ImageView for ScreenShotActivity and clears it again on unbind.
 */
package com.brimevex.screenrec;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garsatro.photomaster.R;

public class ScreenShotActivity_ViewBinding implements Unbinder {
  private ScreenShotActivity target;

  public ScreenShotActivity_ViewBinding(ScreenShotActivity target) {
    // Without an explicit root the view is searched in the window's decor view, so the layout must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public ScreenShotActivity_ViewBinding(ScreenShotActivity target, View source) {
    this.target = target;

    // Throws, naming the field, if the view is missing or not an ImageView.
    target.mCountTimeDownIv = Utils.findRequiredViewAsType(source, R.id.count_time_down_iv, "field 'mCountTimeDownIv'", ImageView.class);
  }

  @Override
  public void unbind() {
    ScreenShotActivity target = this.target;
    // The target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCountTimeDownIv = null;
  }
}
