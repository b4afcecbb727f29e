/*
 * Wires the three annotated LpVideoFragment views to their ids when constructed, failing if any id
 * is missing, and clears them in unbind.
 */
package com.garsatro.photomaster.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garsatro.photomaster.R;

public class LpVideoFragment_ViewBinding implements Unbinder {
  private LpVideoFragment target;

  public LpVideoFragment_ViewBinding(LpVideoFragment target, View source) {
    this.target = target;

    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.emptyRoot = Utils.findRequiredViewAsType(source, R.id.empty_root, "field 'emptyRoot'", LinearLayout.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
  }

  @Override
  public void unbind() {
    LpVideoFragment target = this.target;
    // A second call throws; target is cleared before the fields so a later call is caught.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivIcon = null;
    target.emptyRoot = null;
    target.tvName = null;
  }
}
