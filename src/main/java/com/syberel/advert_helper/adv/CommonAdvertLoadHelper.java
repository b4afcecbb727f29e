package com.syberel.advert_helper.adv;

import android.app.Activity;
import android.view.ViewGroup;

public class CommonAdvertLoadHelper {

    public static void showNewExpressAdv(Activity context, String location, ViewGroup layoutParent) {
    }
}
