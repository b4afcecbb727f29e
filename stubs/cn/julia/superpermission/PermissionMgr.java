// Stand-in for the private permission library cn.julia.superpermission (PermissionMgr):
// requests a group of runtime permissions through the given Activity and reports granted/denied.
package cn.julia.superpermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.Map;

public final class PermissionMgr {

    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    private static int requestCount;

    private final String group;
    private final String[] permissions;
    private String desc;
    private Activity activity;
    private SimpleCallback callback;

    private PermissionMgr(String group, String[] permissions) {
        this.group = group;
        this.permissions = permissions;
    }

    public static PermissionMgr permission(String group, String... permissions) {
        return new PermissionMgr(group, permissions);
    }

    public PermissionMgr setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public PermissionMgr setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public PermissionMgr callback(SimpleCallback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        Context context = activity != null ? activity : SuperPermission.application;
        boolean granted = context != null;
        for (String p : permissions) {
            granted &= context != null && ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted || !(activity instanceof ComponentActivity)) {
            answer(granted);
            return;
        }
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = ((ComponentActivity) activity).getActivityResultRegistry().register(
                "super_permission_" + group + "_" + (requestCount++),
                new ActivityResultContracts.RequestMultiplePermissions(),
                (Map<String, Boolean> result) -> {
                    launcher[0].unregister();
                    boolean all = !result.isEmpty();
                    for (Boolean b : result.values()) {
                        all &= Boolean.TRUE.equals(b);
                    }
                    answer(all);
                });
        launcher[0].launch(permissions);
    }

    private void answer(boolean granted) {
        if (callback == null) {
            return;
        }
        if (granted) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }
}
