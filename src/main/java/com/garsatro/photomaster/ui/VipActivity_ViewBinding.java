/*
 * Wires VipActivity's views by id. The constructor finds each required view in the source view,
 * which defaults to the window's decor view, casts it and assigns it to the matching activity
 * field. It also attaches debounced click listeners that call onBackClicked and
 * onDialogPayClicked. unbind reverses this by nulling the fields and detaching both listeners, and
 * it may run only once per instance.
 */
package com.garsatro.photomaster.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garsatro.photomaster.R;

public class VipActivity_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind; a null value marks a binding that was already cleared.
   */
  private VipActivity target;

  /**
   * The two clickable views are kept so unbind can detach their listeners after the activity
   * fields are nulled.
   */
  private View asIvBaskView;

  private View dialogPayView;

  public VipActivity_ViewBinding(VipActivity target) {
    // With no explicit source, views are looked up under the whole window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public VipActivity_ViewBinding(final VipActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent; the description names both the field and the
    // click method that need this view.
    view = Utils.findRequiredView(source, R.id.as_iv_bask, "field 'asIvBask' and method 'onBackClicked'");
    target.asIvBask = Utils.castView(view, R.id.as_iv_bask, "field 'asIvBask'", ImageView.class);
    asIvBaskView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap triggers the
    // handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_pay, "field 'dialogPay' and method 'onDialogPayClicked'");
    target.dialogPay = Utils.castView(view, R.id.dialog_pay, "field 'dialogPay'", TextView.class);
    dialogPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDialogPayClicked();
      }
    });
    // Views with no click handler use the combined find-and-cast helper and keep no extra
    // reference.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.ivHuiyuan = Utils.findRequiredViewAsType(source, R.id.iv_huiyuan, "field 'ivHuiyuan'", ImageView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    target.itToolbar = Utils.findRequiredViewAsType(source, R.id.it_toolbar, "field 'itToolbar'", RelativeLayout.class);
    target.itLytRecyclerView = Utils.findRequiredViewAsType(source, R.id.it_lyt_recyclerView, "field 'itLytRecyclerView'", RecyclerView.class);
    target.alipayIcon = Utils.findRequiredViewAsType(source, R.id.alipay_icon, "field 'alipayIcon'", ImageView.class);
    target.aliapyChecked = Utils.findRequiredViewAsType(source, R.id.aliapy_checked, "field 'aliapyChecked'", CheckBox.class);
    target.aliRela = Utils.findRequiredViewAsType(source, R.id.ali_rela, "field 'aliRela'", RelativeLayout.class);
    target.wechatPayIcon = Utils.findRequiredViewAsType(source, R.id.wechat_pay_icon, "field 'wechatPayIcon'", ImageView.class);
    target.wechatPayChecked = Utils.findRequiredViewAsType(source, R.id.wechat_pay_checked, "field 'wechatPayChecked'", CheckBox.class);
    target.wxRela = Utils.findRequiredViewAsType(source, R.id.wx_rela, "field 'wxRela'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    VipActivity target = this.target;
    // A second call throws instead of passing silently, since target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.asIvBask = null;
    target.dialogPay = null;
    target.tvName = null;
    target.ivHuiyuan = null;
    target.tvDesc = null;
    target.itToolbar = null;
    target.itLytRecyclerView = null;
    target.alipayIcon = null;
    target.aliapyChecked = null;
    target.aliRela = null;
    target.wechatPayIcon = null;
    target.wechatPayChecked = null;
    target.wxRela = null;

    // Removing the listeners stops the views from calling back into the released activity.
    asIvBaskView.setOnClickListener(null);
    asIvBaskView = null;
    dialogPayView.setOnClickListener(null);
    dialogPayView = null;
  }
}
