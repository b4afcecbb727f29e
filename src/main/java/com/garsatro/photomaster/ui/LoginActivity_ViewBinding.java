/*
 * Connects LoginActivity's annotated view fields and click methods to the views in its layout. The
 * constructor looks up each view, casts it to the field's type and, for clickable ones, attaches a
 * listener that calls the matching activity method. unbind reverses all of this once, nulling the
 * fields and detaching the listeners.
 */
package com.garsatro.photomaster.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garsatro.photomaster.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. Its being null marks that the bindings are already
   * cleared.
   */
  private LoginActivity target;

  /**
   * Each clickable view is kept so unbind can detach its listener even after the activity fields
   * are nulled.
   */
  private View viewAlBtnCode;

  private View viewAlBtnLogin;

  private View viewTvSecretPrivacy;

  private View viewTvUserPrivacy;

  private View viewItImgWx;

  private View viewItImgQq;

  private View viewItTvJump;

  public LoginActivity_ViewBinding(LoginActivity target) {
    // With no view given, lookups search the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // "Required" lookups throw instead of returning null when the id is absent or the view has the
    // wrong type. The text argument names the field in that error.
    target.ivTopIcon = Utils.findRequiredViewAsType(source, R.id.iv_top_icon, "field 'ivTopIcon'", ImageView.class);
    target.alEtPhone = Utils.findRequiredViewAsType(source, R.id.al_et_phone, "field 'alEtPhone'", EditText.class);
    // Clickable views are found once, cast into the field, stored for unbind, and then given a
    // listener. The description names both the field and the click method.
    view = Utils.findRequiredView(source, R.id.al_btn_code, "field 'alBtnCode' and method 'onAlBtnCodeClicked'");
    target.alBtnCode = Utils.castView(view, R.id.al_btn_code, "field 'alBtnCode'", TextView.class);
    viewAlBtnCode = view;
    // The debouncing listener drops taps that follow another tap too quickly, so one double tap
    // does not request two codes.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAlBtnCodeClicked();
      }
    });
    target.alEtPsw = Utils.findRequiredViewAsType(source, R.id.al_et_psw, "field 'alEtPsw'", EditText.class);
    view = Utils.findRequiredView(source, R.id.al_btn_login, "field 'alBtnLogin' and method 'onAlBtnLoginClicked'");
    target.alBtnLogin = Utils.castView(view, R.id.al_btn_login, "field 'alBtnLogin'", TextView.class);
    viewAlBtnLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAlBtnLoginClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_secret_privacy, "field 'tvSecretPrivacy' and method 'onTvSecretPrivacyClicked'");
    target.tvSecretPrivacy = Utils.castView(view, R.id.tv_secret_privacy, "field 'tvSecretPrivacy'", TextView.class);
    viewTvSecretPrivacy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTvSecretPrivacyClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_user_privacy, "field 'tvUserPrivacy' and method 'onTvUserPrivacyClicked'");
    target.tvUserPrivacy = Utils.castView(view, R.id.tv_user_privacy, "field 'tvUserPrivacy'", TextView.class);
    viewTvUserPrivacy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTvUserPrivacyClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.it_img_wx, "field 'itImgWx' and method 'onItImgWxClicked'");
    target.itImgWx = Utils.castView(view, R.id.it_img_wx, "field 'itImgWx'", ImageView.class);
    viewItImgWx = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItImgWxClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.it_img_qq, "field 'itImgQq' and method 'onItImgQqClicked'");
    target.itImgQq = Utils.castView(view, R.id.it_img_qq, "field 'itImgQq'", ImageView.class);
    viewItImgQq = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItImgQqClicked();
      }
    });
    target.itLlLogin = Utils.findRequiredViewAsType(source, R.id.it_ll_login, "field 'itLlLogin'", LinearLayout.class);
    // The login paths read this checkbox, so the box must be in the layout for the binding to
    // succeed.
    target.mChecked = Utils.findRequiredViewAsType(source, R.id.checkbox_agree, "field 'mChecked'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.it_tv_jump, "field 'itTvJump' and method 'onItTvJumpClicked'");
    target.itTvJump = Utils.castView(view, R.id.it_tv_jump, "field 'itTvJump'", TextView.class);
    viewItTvJump = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItTvJumpClicked();
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field goes back to null, so activity code that runs after unbind sees null
    // views.
    target.ivTopIcon = null;
    target.alEtPhone = null;
    target.alBtnCode = null;
    target.alEtPsw = null;
    target.alBtnLogin = null;
    target.tvSecretPrivacy = null;
    target.tvUserPrivacy = null;
    target.itImgWx = null;
    target.itImgQq = null;
    target.itLlLogin = null;
    target.mChecked = null;
    target.itTvJump = null;

    // Listeners are cleared so the views no longer hold callbacks into the activity, and the
    // stored references are dropped too.
    viewAlBtnCode.setOnClickListener(null);
    viewAlBtnCode = null;
    viewAlBtnLogin.setOnClickListener(null);
    viewAlBtnLogin = null;
    viewTvSecretPrivacy.setOnClickListener(null);
    viewTvSecretPrivacy = null;
    viewTvUserPrivacy.setOnClickListener(null);
    viewTvUserPrivacy = null;
    viewItImgWx.setOnClickListener(null);
    viewItImgWx = null;
    viewItImgQq.setOnClickListener(null);
    viewItImgQq = null;
    viewItTvJump.setOnClickListener(null);
    viewItTvJump = null;
  }
}
