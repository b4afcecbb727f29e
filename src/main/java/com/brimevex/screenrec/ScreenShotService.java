package com.brimevex.screenrec;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Screenshot service that ScreenShotActivity.onClickShotFromService starts. It is handed no
 * screen-capture consent, so it has nothing to capture and stops at once.
 */
public class ScreenShotService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
