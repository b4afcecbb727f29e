/*
 * Constant key strings kept in one interface, so every user refers to identical names.
 */
package com.garsatro.adv;

public interface SPKey {
    String IS_FIRST = "isfirst";
    String ADV_LOAD_COUNT = "adv_load_count";

    String LAST_APP_VERSION_CODE = "last_app_version_code";
    String ACCEPT_AGREEMENT = "Accept_Agreement";
    String LOGIN_INFO = "login_info";
}
