package com.garsatro.photomaster.base;

/**
 * Base for the main screen: RootActivity with its permission flow, plus the main-screen ad hook.
 */
public abstract class RootSecretActivity extends RootActivity {

    //显示首页广告弹窗
    protected void showMainadDialog() {
        // No main-screen ad is configured; the hook shows nothing.
    }
}
