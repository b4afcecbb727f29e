/*
 * Binds the settings activity's view fields to the views in its layout and later clears them. The
 * constructor looks each id up in a source view, by default the window's decor view, and assigns
 * the cast result to the matching package-visible field. unbind drops the target reference and
 * nulls every field it set, which makes each binding object usable for a single bind and unbind
 * cycle.
 */
package com.brimevex.screenrec;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garsatro.photomaster.R;
import com.brimevex.widget.SettingProgressView;

public class ScreenSettingActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; null afterwards marks the bindings as released.
   */
  private ScreenSettingActivity target;

  public ScreenSettingActivity_ViewBinding(ScreenSettingActivity target) {
    // Uses the decor view as the search root, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public ScreenSettingActivity_ViewBinding(ScreenSettingActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the field when the id is missing or
    // the view has another type, so layout ids and field types must stay in step.
    target.statusBar = Utils.findRequiredViewAsType(source, R.id.status_bar, "field 'statusBar'", FrameLayout.class);
    target.asIvBask = Utils.findRequiredViewAsType(source, R.id.as_iv_bask, "field 'asIvBask'", ImageView.class);
    target.topBarLayout = Utils.findRequiredViewAsType(source, R.id.top_bar_layout, "field 'topBarLayout'", LinearLayout.class);
    target.tvFblLevel = Utils.findRequiredViewAsType(source, R.id.tv_fbl_level, "field 'tvFblLevel'", TextView.class);
    target.spvFblLevel = Utils.findRequiredViewAsType(source, R.id.spv_fbl_level, "field 'spvFblLevel'", SettingProgressView.class);
    target.tvMlLevel = Utils.findRequiredViewAsType(source, R.id.tv_ml_level, "field 'tvMlLevel'", TextView.class);
    target.spvMlLevel = Utils.findRequiredViewAsType(source, R.id.spv_ml_level, "field 'spvMlLevel'", SettingProgressView.class);
    target.tvZlLevel = Utils.findRequiredViewAsType(source, R.id.tv_zl_level, "field 'tvZlLevel'", TextView.class);
    target.spvZlLevel = Utils.findRequiredViewAsType(source, R.id.spv_zl_level, "field 'spvZlLevel'", SettingProgressView.class);
    target.cbScreenVerIcon = Utils.findRequiredViewAsType(source, R.id.cb_screen_ver_icon, "field 'cbScreenVerIcon'", ImageView.class);
    target.cbScreenVerChecked = Utils.findRequiredViewAsType(source, R.id.cb_screen_ver_checked, "field 'cbScreenVerChecked'", CheckBox.class);
    target.cbScreenVerRela = Utils.findRequiredViewAsType(source, R.id.cb_screen_ver_rela, "field 'cbScreenVerRela'", RelativeLayout.class);
    target.cbScreenHorCheckedIcon = Utils.findRequiredViewAsType(source, R.id.cb_screen_hor_checked_icon, "field 'cbScreenHorCheckedIcon'", ImageView.class);
    target.cbScreenHorChecked = Utils.findRequiredViewAsType(source, R.id.cb_screen_hor_checked, "field 'cbScreenHorChecked'", CheckBox.class);
    target.cbScreenHorRela = Utils.findRequiredViewAsType(source, R.id.cb_screen_hor_rela, "field 'cbScreenHorRela'", RelativeLayout.class);
    target.cbOpenVoice = Utils.findRequiredViewAsType(source, R.id.cb_open_voice, "field 'cbOpenVoice'", CheckBox.class);
    target.mediaFormatChooser = Utils.findRequiredViewAsType(source, R.id.media_format_chooser, "field 'mediaFormatChooser'", LinearLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ScreenSettingActivity target = this.target;
    // The target is cleared on the first call, so a second unbind throws instead of silently
    // repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here, so after unbind the activity holds no
    // references to its views.
    target.statusBar = null;
    target.asIvBask = null;
    target.topBarLayout = null;
    target.tvFblLevel = null;
    target.spvFblLevel = null;
    target.tvMlLevel = null;
    target.spvMlLevel = null;
    target.tvZlLevel = null;
    target.spvZlLevel = null;
    target.cbScreenVerIcon = null;
    target.cbScreenVerChecked = null;
    target.cbScreenVerRela = null;
    target.cbScreenHorCheckedIcon = null;
    target.cbScreenHorChecked = null;
    target.cbScreenHorRela = null;
    target.cbOpenVoice = null;
    target.mediaFormatChooser = null;
    target.container = null;
  }
}
