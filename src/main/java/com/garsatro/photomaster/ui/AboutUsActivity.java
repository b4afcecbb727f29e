/*
 * Shows the app name and the installed version name, with a back arrow that closes the screen. All
 * setup happens in initView and initListener. Views are found by id, so bindButterKnife and
 * initData stay empty.
 */
package com.garsatro.photomaster.ui;

import android.os.Bundle;
import android.widget.TextView;

import apache.rio.kluas_base.utils.PackageUtil;

import com.garsatro.photomaster.R;
import com.garsatro.photomaster.base.RootNoPermissionActivity;

/**
 * "关于我们": the app name and its version.
 */
public class AboutUsActivity extends RootNoPermissionActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void bindButterKnife() {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tv_about_name)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.tv_about_version)).setText("版本 " + PackageUtil.getInstance().getVersionName());
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        // finish() returns to whichever screen opened this one.
        findViewById(R.id.iv_about_back).setOnClickListener(v -> finish());
    }
}
