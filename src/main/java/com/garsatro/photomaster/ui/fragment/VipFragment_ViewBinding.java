/*
 * Binds the views of a VipFragment layout to the fragment's fields and wires three of them to
 * click handlers, then undoes all of it on unbind. The constructor looks up each view by resource
 * ID in the given source view, casts it to the field's declared type and stores it on the target.
 * For the pay button and the two privacy text views it also keeps its own reference and installs a
 * debounced click listener that calls a fragment method. unbind may be called at most once after
 * construction, and it reverses both steps.
 */
package com.garsatro.photomaster.ui.fragment;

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
import com.garsatro.photomaster.widget.RioImgSubText;

public class VipFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind treats null as the marker that bindings are
   * already cleared.
   */
  private VipFragment target;

  /**
   * The three view fields keep the clickable views so unbind can remove their listeners without
   * reading them back from the fragment.
   */
  private View dialogPayView;

  private View tvSecretPrivacyView;

  private View tvUserPrivacyView;

  /**
   * Each lookup throws if the ID is missing from source or the view has another type, and the
   * description string names the field in that error, so source must already hold the inflated
   * layout.
   */
  public VipFragment_ViewBinding(final VipFragment target, View source) {
    this.target = target;

    View view;
    target.ivHuiyuan = Utils.findRequiredViewAsType(source, R.id.iv_huiyuan, "field 'ivHuiyuan'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    target.itToolbar = Utils.findRequiredViewAsType(source, R.id.it_toolbar, "field 'itToolbar'", RelativeLayout.class);
    target.itemChangePw = Utils.findRequiredViewAsType(source, R.id.item_change_pw, "field 'itemChangePw'", RioImgSubText.class);
    target.itemChangeicon = Utils.findRequiredViewAsType(source, R.id.item_changeicon, "field 'itemChangeicon'", RioImgSubText.class);
    target.itemAboutus = Utils.findRequiredViewAsType(source, R.id.item_aboutus, "field 'itemAboutus'", RioImgSubText.class);
    target.itLytRecyclerView = Utils.findRequiredViewAsType(source, R.id.it_lyt_recyclerView, "field 'itLytRecyclerView'", RecyclerView.class);
    // Looked up once as a plain View and then cast, so the same instance receives both the field
    // and the click listener.
    view = Utils.findRequiredView(source, R.id.dialog_pay, "field 'dialogPay' and method 'onDialogPayClicked'");
    target.dialogPay = Utils.castView(view, R.id.dialog_pay, "field 'dialogPay'", TextView.class);
    dialogPayView = view;
    // ButterKnife's debounced listener ignores rapid repeat clicks, so a quick double tap does not
    // call onDialogPayClicked twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDialogPayClicked();
      }
    });
    // Clicks on this view call onPriceClicked, while clicks on tv_user_privacy below call
    // onVipClicked.
    view = Utils.findRequiredView(source, R.id.tv_secret_privacy, "field 'tv_secret_privacy' and method 'onPriceClicked'");
    target.tv_secret_privacy = Utils.castView(view, R.id.tv_secret_privacy, "field 'tv_secret_privacy'", TextView.class);
    tvSecretPrivacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPriceClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_user_privacy, "field 'tv_user_privacy' and method 'onVipClicked'");
    target.tv_user_privacy = Utils.castView(view, R.id.tv_user_privacy, "field 'tv_user_privacy'", TextView.class);
    tvUserPrivacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVipClicked();
      }
    });
    target.checkbox_agree = Utils.findRequiredViewAsType(source, R.id.checkbox_agree, "field 'checkbox_agree'", CheckBox.class);
    target.aliapyChecked = Utils.findRequiredViewAsType(source, R.id.aliapy_checked, "field 'aliapyChecked'", CheckBox.class);
    target.wechatPayChecked = Utils.findRequiredViewAsType(source, R.id.wechat_pay_checked, "field 'wechatPayChecked'", CheckBox.class);
    target.aliRela = Utils.findRequiredViewAsType(source, R.id.ali_rela, "field 'aliRela'", RelativeLayout.class);
    target.wxRela = Utils.findRequiredViewAsType(source, R.id.wx_rela, "field 'wxRela'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    VipFragment target = this.target;
    // A second unbind throws here because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the fragment's references to every bound view.
    target.ivHuiyuan = null;
    target.tvName = null;
    target.tvDesc = null;
    target.itToolbar = null;
    target.itemChangePw = null;
    target.itemChangeicon = null;
    target.itemAboutus = null;
    target.itLytRecyclerView = null;
    target.dialogPay = null;
    target.tv_secret_privacy = null;
    target.tv_user_privacy = null;
    target.checkbox_agree = null;
    target.aliapyChecked = null;
    target.wechatPayChecked = null;
    target.aliRela = null;
    target.wxRela = null;

    // Removing the listeners breaks the link from each view back to the fragment that its
    // anonymous listener captured.
    dialogPayView.setOnClickListener(null);
    dialogPayView = null;
    tvSecretPrivacyView.setOnClickListener(null);
    tvSecretPrivacyView = null;
    tvUserPrivacyView.setOnClickListener(null);
    tvUserPrivacyView = null;
  }
}
