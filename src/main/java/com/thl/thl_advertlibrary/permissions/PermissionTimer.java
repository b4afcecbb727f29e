package com.thl.thl_advertlibrary.permissions;

import androidx.fragment.app.FragmentActivity;

import com.thl.thl_advertlibrary.config.TTAdConfigManager;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;

/**
 * Before an SDK ad loads, lets the SDK ask for the permissions it uses when some are missing.
 */
public class PermissionTimer {

    public static void checkPermission(FragmentActivity activity, AdvertModel model) {
        if (activity == null || model == null) return;
        if (TTAdConfigManager.checkCanRequestPermission(activity)) {
            TTAdConfigManager.get().requestPermissionIfNecessary(activity);
        }
    }
}
