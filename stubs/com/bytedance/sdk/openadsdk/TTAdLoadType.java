// Stand-in for the Pangle (CSJ) ads SDK enum com.bytedance.sdk.openadsdk.TTAdLoadType.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    UNKNOWN, PRELOAD, LOAD
}
