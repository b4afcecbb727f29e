package com.garsatro.photomaster.ui;

/**
 * Shows the user agreement page (the URL the splash agreement names); the same screen as
 * PrivacyActivity with another page.
 */
public class UserPrivacyActivity extends PrivacyActivity {

    @Override
    protected String getPageUrl() {
        return "http://www.vendor.example/agreement-lupin.html";
    }

    @Override
    protected String getPageTitle() {
        return "用户协议";
    }
}
