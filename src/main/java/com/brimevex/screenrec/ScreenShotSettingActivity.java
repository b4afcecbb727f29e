package com.brimevex.screenrec;

import android.app.Activity;

/**
 * Screenshot settings page that ScreenShotActivity.onClickShot opens; it has no settings of its own.
 */
public class ScreenShotSettingActivity extends Activity {
}
