package com.michurou.screenrec.wxapi.permsions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

/**
 * Checks the shared-storage ("SD card") access the app needs to read and write videos.
 * From Android 11 that is all-files access; before, the read and write storage permissions.
 */
public class NewPermissions {

    private final Context context;

    public NewPermissions(Context context) {
        this.context = context;
    }

    /**
     * Answers through the callback whether all storage access is held.
     */
    public void isAllSdPermissions(TFInterface tfInterface) {
        boolean all;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            all = Environment.isExternalStorageManager(Environment.getExternalStorageDirectory());
        } else {
            all = granted(Manifest.permission.READ_EXTERNAL_STORAGE)
                    && granted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (tfInterface != null) {
            tfInterface.tfChoose(all);
        }
    }

    private boolean granted(String permission) {
        return context != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
