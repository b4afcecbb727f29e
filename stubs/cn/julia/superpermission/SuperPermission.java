// Stand-in for the private permission library cn.julia.superpermission (SuperPermission):
// keeps the Application that PermissionMgr checks permissions against when no Activity is given.
package cn.julia.superpermission;

import android.app.Application;

public final class SuperPermission {

    static Application application;
    static String packageName;

    private SuperPermission() {
    }

    public static void init(Application app, String pkg) {
        application = app;
        packageName = pkg;
    }
}
