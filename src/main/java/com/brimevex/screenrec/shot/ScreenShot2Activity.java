package com.brimevex.screenrec.shot;

import android.app.Activity;

/**
 * Screenshot page that ScreenShotActivity.onClickShotIn opens through a PendingIntent.
 */
public class ScreenShot2Activity extends Activity {
}
