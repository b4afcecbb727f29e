package apache.rio.kluas_base.base;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.garsatro.photomaster.R;
import com.garsatro.photomaster.base.RootBootActivity;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Screen base: the template of RootBootActivity (layout, ButterKnife, ActivityMgr, bars,
 * initView → initData → initListener), then the runtime permissions of initPermissionList.
 * A null or empty list, or permissions already held, count as granted and call onGranted.
 */
public abstract class BaseActivity extends RootBootActivity implements EasyPermissions.PermissionCallbacks {
    private static final int REQUEST_CODE_PERMISSIONS = 0x1001;
    private String[] mPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissionList();
    }

    //需要申请的权限，null 或空表示不需要
    protected String[] initPermissionList() {
        return null;
    }

    //权限全部通过
    protected void onGranted() {
    }

    //有权限被拒绝
    protected void onDenied(List<String> deniedList) {
    }

    private void requestPermissionList() {
        mPermissions = initPermissionList();
        if (mPermissions == null || mPermissions.length == 0
                || EasyPermissions.hasPermissions(this, mPermissions)) {
            onGranted();
            return;
        }
        EasyPermissions.requestPermissions(this, getString(R.string.base_permission_rationale),
                REQUEST_CODE_PERMISSIONS, mPermissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Called with the granted part; onGranted only once all asked permissions are held.
        if (requestCode == REQUEST_CODE_PERMISSIONS && mPermissions != null
                && EasyPermissions.hasPermissions(this, mPermissions)) {
            onGranted();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            onDenied(perms);
        }
    }
}
