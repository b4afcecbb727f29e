/*
 * Fills SortAdapter's five annotated view fields by id from a source view, and unbind clears them
 * again. Binding throws if any of the views is missing or has the wrong type. Unbinding is allowed
 * only once.
 */
package com.garsatro.photomaster.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garsatro.photomaster.R;

public class SortAdapter_ViewBinding implements Unbinder {
  private SortAdapter target;

  @UiThread
  public SortAdapter_ViewBinding(SortAdapter target, View source) {
    this.target = target;

    // Throws if no view with this id exists or it cannot be cast; the quoted field name goes into
    // the error message.
    target.ilIvImage = Utils.findRequiredViewAsType(source, R.id.il_iv_image, "field 'ilIvImage'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.itBgBar = Utils.findRequiredViewAsType(source, R.id.it_bg_bar, "field 'itBgBar'", RelativeLayout.class);
    target.ivLabel = Utils.findRequiredViewAsType(source, R.id.iv_label, "field 'ivLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SortAdapter target = this.target;
    // A second unbind call fails here because the target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ilIvImage = null;
    target.tvTitle = null;
    target.tvPrice = null;
    target.itBgBar = null;
    target.ivLabel = null;
  }
}
