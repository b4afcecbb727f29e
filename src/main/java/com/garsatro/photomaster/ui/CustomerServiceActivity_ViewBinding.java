/*
 * Binds CustomerServiceActivity's views for ButterKnife. The constructor finds each required view
 * under a root view, assigns it to the matching activity field, and wires the back icon and
 * service button to their handler methods through debouncing listeners. unbind reverses this by
 * clearing the fields and both listeners, and it can run only once per binding.
 */
package com.garsatro.photomaster.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garsatro.photomaster.R;

public class CustomerServiceActivity_ViewBinding implements Unbinder {
  private CustomerServiceActivity target;

  private View asIvBaskClickView;

  private View btnCustomerServiceClickView;

  public CustomerServiceActivity_ViewBinding(CustomerServiceActivity target) {
    // Uses the window's decor view as the root, so views are looked up across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  public CustomerServiceActivity_ViewBinding(final CustomerServiceActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type; the text
    // names the field in that error.
    target.statusBar = Utils.findRequiredViewAsType(source, R.id.status_bar, "field 'statusBar'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.as_iv_bask, "field 'asIvBask' and method 'onAsIvBaskClicked'");
    target.asIvBask = Utils.castView(view, R.id.as_iv_bask, "field 'asIvBask'", ImageView.class);
    // The clickable views are kept so unbind can detach their listeners later.
    asIvBaskClickView = view;
    // The debouncing listener ignores rapid repeat clicks, so one tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAsIvBaskClicked();
      }
    });
    target.ivCustomerIcon = Utils.findRequiredViewAsType(source, R.id.iv_customer_icon, "field 'ivCustomerIcon'", ImageView.class);
    target.tvQq = Utils.findRequiredViewAsType(source, R.id.tv_qq, "field 'tvQq'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_customer_service, "field 'btnCustomerService' and method 'onBtnCustomerServiceClicked'");
    target.btnCustomerService = Utils.castView(view, R.id.btn_customer_service, "field 'btnCustomerService'", TextView.class);
    btnCustomerServiceClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnCustomerServiceClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CustomerServiceActivity target = this.target;
    // A second call throws because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusBar = null;
    target.asIvBask = null;
    target.ivCustomerIcon = null;
    target.tvQq = null;
    target.tvTime = null;
    target.btnCustomerService = null;

    // Detaching the listeners stops the views from keeping a reference to the activity through the
    // anonymous classes.
    asIvBaskClickView.setOnClickListener(null);
    asIvBaskClickView = null;
    btnCustomerServiceClickView.setOnClickListener(null);
    btnCustomerServiceClickView = null;
  }
}
