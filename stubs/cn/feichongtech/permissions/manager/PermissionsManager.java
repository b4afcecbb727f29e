// Stand-in for the private permission library cn.feichongtech.permissions (PermissionsManager):
// requests the listed runtime permissions through the Activity and calls back with the answer.
package cn.feichongtech.permissions.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PermissionsManager {

    public static final PermissionsManager INSTANCE = new PermissionsManager();

    private boolean sdList;
    private String desc;
    private final List<String> permissions = new ArrayList<>();
    private int requestCount;

    private PermissionsManager() {
    }

    /** Starts a new request. */
    public PermissionsManager init() {
        sdList = false;
        desc = null;
        permissions.clear();
        return this;
    }

    /** true: the storage permissions are asked for too. */
    public PermissionsManager setPermissionsSdList(boolean sdList) {
        this.sdList = sdList;
        return this;
    }

    public PermissionsManager setPermissionsData(String desc, List<String> permissions) {
        this.desc = desc;
        if (permissions != null) {
            this.permissions.addAll(permissions);
        }
        return this;
    }

    public void request(Context context, Function1<? super Boolean, Unit> callback) {
        List<String> wanted = new ArrayList<>(permissions);
        if (sdList) {
            if (Build.VERSION.SDK_INT >= 33) {
                wanted.add(Manifest.permission.READ_MEDIA_IMAGES);
                wanted.add(Manifest.permission.READ_MEDIA_VIDEO);
            } else {
                wanted.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                wanted.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        Activity activity = findActivity(context);
        Context checkContext = activity != null ? activity : context;
        boolean granted = true;
        for (String p : wanted) {
            granted &= ContextCompat.checkSelfPermission(checkContext, p) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted || !(activity instanceof ComponentActivity)) {
            callback.invoke(granted);
            return;
        }
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = ((ComponentActivity) activity).getActivityResultRegistry().register(
                "feichong_permissions_" + (requestCount++),
                new ActivityResultContracts.RequestMultiplePermissions(),
                (Map<String, Boolean> result) -> {
                    launcher[0].unregister();
                    boolean all = !result.isEmpty();
                    for (Boolean b : result.values()) {
                        all &= Boolean.TRUE.equals(b);
                    }
                    callback.invoke(all);
                });
        launcher[0].launch(wanted.toArray(new String[0]));
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return ActivityUtils.getTopActivity();
    }
}
