/*
 * Connects an LpHomeFragment to its inflated layout. The constructor looks up every required view
 * by id and stores it in the matching fragment field. The help row, the record button and the
 * settings row all send clicks to the same onViewClicked(View), which receives the clicked view.
 * unbind clears the fields, removes the three listeners and marks the binding as cleared.
 */
package com.garsatro.photomaster.ui.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garsatro.photomaster.R;
import com.stx.xhb.xbanner.XBanner;

public class LpHomeFragment_ViewBinding implements Unbinder {
  private LpHomeFragment target;

  /**
   * The three clickable views are kept here so unbind can detach their listeners after the
   * fragment's fields are nulled.
   */
  private View llHomeHelpView;

  private View startRecordView;

  private View llHomeSettingView;

  public LpHomeFragment_ViewBinding(final LpHomeFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ll_home_help, "field 'llHomeHelp' and method 'onViewClicked'");
    target.llHomeHelp = Utils.castView(view, R.id.ll_home_help, "field 'llHomeHelp'", LinearLayout.class);
    llHomeHelpView = view;
    // The clicked view p0 is passed on, so the single onViewClicked handler must tell the help
    // row, record button and settings row apart by the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.cbChangerFloatWindowOpenHint = Utils.findRequiredViewAsType(source, R.id.cb_changer_float_window_open_hint, "field 'cbChangerFloatWindowOpenHint'", CheckBox.class);
    target.recyclerViewHome = Utils.findRequiredViewAsType(source, R.id.ll_home_recyclerView_home, "field 'recyclerViewHome'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.start_record, "field 'startRecord' and method 'onViewClicked'");
    target.startRecord = Utils.castView(view, R.id.start_record, "field 'startRecord'", ImageView.class);
    startRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.startRecordTv = Utils.findRequiredViewAsType(source, R.id.start_record_tv, "field 'startRecordTv'", TextView.class);
    // The generic ids record_setting_1, record_setting_2 and record_setting_3 map to the
    // resolution, bitrate and framerate text fields, in that order.
    target.recordResolutionText = Utils.findRequiredViewAsType(source, R.id.record_setting_1, "field 'recordResolutionText'", TextView.class);
    target.recordBitrateText = Utils.findRequiredViewAsType(source, R.id.record_setting_2, "field 'recordBitrateText'", TextView.class);
    target.recordFramerateText = Utils.findRequiredViewAsType(source, R.id.record_setting_3, "field 'recordFramerateText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_home_setting, "field 'llHomeSetting' and method 'onViewClicked'");
    target.llHomeSetting = Utils.castView(view, R.id.ll_home_setting, "field 'llHomeSetting'", RelativeLayout.class);
    llHomeSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mXBanner = Utils.findRequiredViewAsType(source, R.id.xhu_banner, "field 'mXBanner'", XBanner.class);
  }

  @Override
  public void unbind() {
    LpHomeFragment target = this.target;
    // Clearing target first makes any later unbind throw instead of working on released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llHomeHelp = null;
    target.cbChangerFloatWindowOpenHint = null;
    target.recyclerViewHome = null;
    target.startRecord = null;
    target.startRecordTv = null;
    target.recordResolutionText = null;
    target.recordBitrateText = null;
    target.recordFramerateText = null;
    target.llHomeSetting = null;
    target.mXBanner = null;

    // Removing each listener stops the views from calling back into the fragment after unbinding.
    llHomeHelpView.setOnClickListener(null);
    llHomeHelpView = null;
    startRecordView.setOnClickListener(null);
    startRecordView = null;
    llHomeSettingView.setOnClickListener(null);
    llHomeSettingView = null;
  }
}
