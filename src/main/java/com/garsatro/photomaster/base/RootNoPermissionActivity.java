package com.garsatro.photomaster.base;

/**
 * Base for screens that ask for no runtime permissions: the RootBootActivity template as it is.
 */
public abstract class RootNoPermissionActivity extends RootBootActivity {
}
