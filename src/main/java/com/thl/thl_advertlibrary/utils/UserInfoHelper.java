package com.thl.thl_advertlibrary.utils;

import apache.rio.kluas_base.utils.SPUtils;

/**
 * The user's VIP state as the ad gates read it (the app's stored VIP flag).
 */
public class UserInfoHelper {

    public static boolean isVipUser() {
        return SPUtils.isVip();
    }
}
