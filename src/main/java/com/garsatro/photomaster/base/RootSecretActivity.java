package com.garsatro.photomaster.base;

import com.syberel.advert_helper.adv.CommonAdvertLoadHelper;
import com.thl.thl_advertlibrary.utils.AdvertShowManager;

/**
 * Base for the main screen: RootActivity with its permission flow, plus the main-screen popup advert.
 */
public abstract class RootSecretActivity extends RootActivity {

    //显示首页广告弹窗
    protected void showMainadDialog() {
        // The main screen's popup advert ("mainadmulti"), as long as other ads are on.
        if (AdvertShowManager.isOtherAdEnable()) {
            CommonAdvertLoadHelper.showNewExpressAdv(this, "mainadmulti", null);
        }
    }
}
