/*
 * Binds SuggestionActivity's six view fields by ID, wiring the back arrow to onAsIvBaskClicked and
 * the submit button to onAsBtnLogotClicked. Both clickable views are found as plain Views, cast
 * into their fields and also kept here so that unbind can detach their listeners. unbind nulls the
 * fields, removes both listeners and throws on a second call.
 */
package com.garsatro.photomaster.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garsatro.photomaster.R;

public class SuggestionActivity_ViewBinding implements Unbinder {
  private SuggestionActivity target;

  /**
   * Like asBtnLogotView below, this is held only so unbind can remove the listener.
   */
  private View asIvBaskView;

  private View asBtnLogotView;

  @UiThread
  public SuggestionActivity_ViewBinding(SuggestionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SuggestionActivity_ViewBinding(final SuggestionActivity target, View source) {
    this.target = target;

    View view;
    target.statusBar = Utils.findRequiredViewAsType(source, R.id.status_bar, "field 'statusBar'", FrameLayout.class);
    // The message names both the field and the click method, and it appears in the error thrown if
    // the view is missing.
    view = Utils.findRequiredView(source, R.id.as_iv_bask, "field 'asIvBask' and method 'onAsIvBaskClicked'");
    target.asIvBask = Utils.castView(view, R.id.as_iv_bask, "field 'asIvBask'", ImageView.class);
    asIvBaskView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAsIvBaskClicked();
      }
    });
    target.itToolbar = Utils.findRequiredViewAsType(source, R.id.it_toolbar, "field 'itToolbar'", LinearLayout.class);
    target.asEtSuggestion = Utils.findRequiredViewAsType(source, R.id.as_et_suggestion, "field 'asEtSuggestion'", EditText.class);
    target.asEtContact = Utils.findRequiredViewAsType(source, R.id.as_et_contact, "field 'asEtContact'", EditText.class);
    view = Utils.findRequiredView(source, R.id.as_btn_logot, "field 'asBtnLogot' and method 'onAsBtnLogotClicked'");
    target.asBtnLogot = Utils.castView(view, R.id.as_btn_logot, "field 'asBtnLogot'", TextView.class);
    asBtnLogotView = view;
    // Debounced, so a quick double tap on submit runs onAsBtnLogotClicked once until the main
    // thread has handled the first click, which avoids sending the same suggestion twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAsBtnLogotClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SuggestionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a repeated unbind throw before any field is touched.
    this.target = null;

    target.statusBar = null;
    target.asIvBask = null;
    target.itToolbar = null;
    target.asEtSuggestion = null;
    target.asEtContact = null;
    target.asBtnLogot = null;

    // Removing both listeners drops their captured references to the activity.
    asIvBaskView.setOnClickListener(null);
    asIvBaskView = null;
    asBtnLogotView.setOnClickListener(null);
    asBtnLogotView = null;
  }
}
