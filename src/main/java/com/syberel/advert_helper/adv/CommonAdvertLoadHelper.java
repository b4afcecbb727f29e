package com.syberel.advert_helper.adv;

import android.app.Activity;

import com.thl.thl_advertlibrary.helper.NewTTExpressAdvHelper;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.utils.AdvertShowManager;
import com.thl.thl_advertlibrary.utils.AdvertUtils;

public class CommonAdvertLoadHelper {

    /**
     * Shows the express ad of the location when it has an advert row that the VIP rules let
     * show; otherwise, or when no ad comes, the listener (may be null) is told to go on.
     */
    public static void showNewExpressAdv(Activity context, String location, NewTTExpressAdvHelper.TTExpressAdvListener listener) {
        NewTTExpressAdvHelper.TTExpressAdvListener l = listener != null ? listener : new NewTTExpressAdvHelper.TTExpressAdvListener() {
            @Override
            public void onSkip() {
            }

            @Override
            public void onNetworkError() {
            }
        };
        AdvertModel model = AdvertUtils.searchFirstAdvertByLocation(location);
        if (context == null || context.isFinishing() || model == null || AdvertShowManager.isAdDisableShow(model)) {
            l.onSkip();
            return;
        }
        new NewTTExpressAdvHelper(context, model).showAdvert(l);
    }
}
