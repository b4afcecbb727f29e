// Stand-in for the Pangle (CSJ) ads SDK interface com.bytedance.sdk.openadsdk.TTAdManager, handed
// out by TTAdSdk.getAdManager().
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {
    TTAdNative createAdNative(Context context);

    void requestPermissionIfNecessary(Context context);

    String getSDKVersion();
}
