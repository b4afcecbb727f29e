// Stand-in for the MobTech SDK class com.mob.MobSDK: it takes the privacy-policy answer that the
// app submits once the user has agreed.
package com.mob;

import android.util.Log;

public final class MobSDK {
    private MobSDK() {
    }

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        Log.d("MobSDK", "policy granted=" + granted);
        if (callback != null) {
            callback.onComplete(null);
        }
    }
}
