// Stand-in for the Pangle (CSJ) ads SDK interface com.bytedance.sdk.openadsdk.TTNativeExpressAd.
// The stand-in SDK never fills an express ad, so nothing implements it.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTNativeExpressAd {
    View getExpressAdView();

    void render();

    void destroy();
}
