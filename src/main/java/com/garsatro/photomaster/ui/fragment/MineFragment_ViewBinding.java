/*
 * Binds MineFragment's header, VIP, name, description, banner and logout views and sends clicks
 * from fourteen views to target.onViewClicked. The constructor looks up each view and stores its
 * listener view in a field; unbind clears the target's fields and then removes those listeners.
 * The target must declare the fields and onViewClicked(View) used here, and the layout must hold
 * every id, since a missing one makes construction fail.
 */
package com.garsatro.photomaster.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garsatro.photomaster.R;

public class MineFragment_ViewBinding implements Unbinder {
  private MineFragment target;

  /**
   * Each of these fields keeps a clicked view so unbind can remove its listener; the target may
   * not hold a field for it.
   */
  private View ivHeaderView;

  private View tvLogoutView;

  private View closeAccountView;

  private View loginTopLayView;

  private View vipItemRelayView;

  private View menuModeView;

  private View menuShareView;

  private View menuAboutMeView;

  private View menuListView;

  private View menuThirdView;

  private View menuCancelUserDataView;

  private View menuFeedbackView;

  private View menuUpdataView;

  private View menuKefuView;

  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    View view;
    // Views that are both a field and a click source are looked up once, cast to the field type
    // and then given the listener.
    view = Utils.findRequiredView(source, R.id.iv_header, "field 'ivHeader' and method 'onViewClicked'");
    target.ivHeader = Utils.castView(view, R.id.iv_header, "field 'ivHeader'", ImageView.class);
    ivHeaderView = view;
    // DebouncingOnClickListener drops rapid repeat taps; every listener here forwards the tapped
    // view to the same onViewClicked, which tells them apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // These views only fill fields and get no listener.
    target.ivHeaderVip = Utils.findRequiredViewAsType(source, R.id.iv_header_vip, "field 'ivHeaderVip'", ImageView.class);
    target.ivDestory = Utils.findRequiredViewAsType(source, R.id.iv_destory, "field 'ivDestory'", RelativeLayout.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvDec = Utils.findRequiredViewAsType(source, R.id.tv_dec, "field 'tvDec'", TextView.class);
    target.topBanner = Utils.findRequiredViewAsType(source, R.id.top_banner, "field 'topBanner'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_logout, "field 'tvLogout' and method 'onViewClicked'");
    target.tvLogout = Utils.castView(view, R.id.tv_logout, "field 'tvLogout'", TextView.class);
    tvLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Views from here on get only a listener and no field in the target.
    view = Utils.findRequiredView(source, R.id.close_account, "method 'onViewClicked'");
    closeAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_top_lay, "method 'onViewClicked'");
    loginTopLayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.vip_item_relay, "method 'onViewClicked'");
    vipItemRelayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_mode, "method 'onViewClicked'");
    menuModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_share, "method 'onViewClicked'");
    menuShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_about_me, "method 'onViewClicked'");
    menuAboutMeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_list, "method 'onViewClicked'");
    menuListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_third, "method 'onViewClicked'");
    menuThirdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_cancel_user_data, "method 'onViewClicked'");
    menuCancelUserDataView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_feedback, "method 'onViewClicked'");
    menuFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_updata, "method 'onViewClicked'");
    menuUpdataView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_kefu, "method 'onViewClicked'");
    menuKefuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    MineFragment target = this.target;
    // Unbind may run only once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled first so the fragment holds no stale views after its view is destroyed.
    target.ivHeader = null;
    target.ivHeaderVip = null;
    target.ivDestory = null;
    target.tvName = null;
    target.tvDec = null;
    target.topBanner = null;
    target.tvLogout = null;

    // Each stored view has its listener removed, so no later click can reach the detached target,
    // and the reference is then dropped.
    ivHeaderView.setOnClickListener(null);
    ivHeaderView = null;
    tvLogoutView.setOnClickListener(null);
    tvLogoutView = null;
    closeAccountView.setOnClickListener(null);
    closeAccountView = null;
    loginTopLayView.setOnClickListener(null);
    loginTopLayView = null;
    vipItemRelayView.setOnClickListener(null);
    vipItemRelayView = null;
    menuModeView.setOnClickListener(null);
    menuModeView = null;
    menuShareView.setOnClickListener(null);
    menuShareView = null;
    menuAboutMeView.setOnClickListener(null);
    menuAboutMeView = null;
    menuListView.setOnClickListener(null);
    menuListView = null;
    menuThirdView.setOnClickListener(null);
    menuThirdView = null;
    menuCancelUserDataView.setOnClickListener(null);
    menuCancelUserDataView = null;
    menuFeedbackView.setOnClickListener(null);
    menuFeedbackView = null;
    menuUpdataView.setOnClickListener(null);
    menuUpdataView = null;
    menuKefuView.setOnClickListener(null);
    menuKefuView = null;
  }
}
