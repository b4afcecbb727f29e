package com.brimevex.floatwindow.permission;

/**
 * Result of the overlay permission check made when a float window is first shown.
 */
public interface PermissionListener {
    void onSuccess();

    void onFail();
}
