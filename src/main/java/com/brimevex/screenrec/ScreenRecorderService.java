/*
 * Runs one screen recording per start: onStartCommand goes foreground, turns the consent into a
 * MediaProjection, builds a ScreenRecorder on a timestamped file and registers the stop receiver.
 * Recording ends when the STOP broadcast arrives, when the projection is stopped from outside, or
 * when the service is destroyed; each route only calls quit. The recorder's callbacks arrive on
 * its own thread and are posted to the main thread, where finish releases the receiver and
 * projection, clears mRecorder and stops the service.
 */
package com.brimevex.screenrec;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.garsatro.photomaster.R;
import com.brimevex.floatwindow.FloatWindowInstance;
import com.brimevex.screenrec.evt.EvtScreenStart;
import com.brimevex.screenrec.evt.EvtScreenStop;
import com.brimevex.screenrec.rec.AudioEncodeConfig;
import com.brimevex.screenrec.rec.ScreenRecorder;
import com.brimevex.screenrec.rec.VideoEncodeConfig;
import com.meltenix.imagepicker.utils.PathUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Foreground service that records the screen from the capture consent ScreenShotActivity hands
 * over (extras code, data, vidConfig, audConfig) into an mp4 under PathUtils.PATH_RECORD_VIDEO.
 * Posts EvtScreenStart when recording begins and EvtScreenStop(path) when it ends (path null when
 * nothing was recorded); the STOP broadcast ends it.
 */
public class ScreenRecorderService extends Service {
    private static final String TAG = "ScreenRecorderService";
    public static final String ACTION_STOP = "com.michurou.screenrec.action.STOP";
    private static final String CHANNEL_ID = "screen_record";
    private static final int NOTIFICATION_ID = 0x1FEC;

    /**
     * Moves the recorder's callbacks from the recorder thread to the main thread, where the
     * service's fields are otherwise used.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private MediaProjection mProjection;
    private ScreenRecorder mRecorder;
    /**
     * Lets finish unregister only what was registered; unregisterReceiver throws for an unknown
     * receiver.
     */
    private boolean mReceiverRegistered;

    private final BroadcastReceiver mStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // quit only sets a flag; finish follows when the recorder reports onStop.
            if (ACTION_STOP.equals(intent.getAction()) && mRecorder != null) {
                mRecorder.quit();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService: foreground first, before asking for the projection.
        startForegroundNotification();
        // A second start while recording, or a restart with a null intent, only refreshes the
        // notification.
        if (mRecorder != null || intent == null) {
            return START_NOT_STICKY;
        }
        // Without a result code the extra defaults to RESULT_CANCELED.
        int code = intent.getIntExtra("code", Activity.RESULT_CANCELED);
        Intent data = intent.getParcelableExtra("data");
        VideoEncodeConfig video = (VideoEncodeConfig) intent.getSerializableExtra("vidConfig");
        AudioEncodeConfig audio = (AudioEncodeConfig) intent.getSerializableExtra("audConfig");
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        mProjection = data == null ? null : manager.getMediaProjection(code, data);
        if (mProjection == null || video == null) {
            Log.e(TAG, "no projection or no video config, nothing recorded");
            // Posts EvtScreenStop with a null path and stops the service at once.
            finish(null);
            return START_NOT_STICKY;
        }
        // A projection stopped by the system or the user ends the recording the same way the STOP
        // broadcast does.
        mProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                if (mRecorder != null) {
                    mRecorder.quit();
                }
            }
        }, mMainHandler);

        File dir = new File(PathUtils.PATH_RECORD_VIDEO);
        dir.mkdirs();
        // The name carries the start time to the second, formatted with Locale.US so the digits
        // are always ASCII.
        String name = "Screen-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".mp4";
        File file = new File(dir, name);
        mRecorder = new ScreenRecorder(video, audio, getResources().getDisplayMetrics().densityDpi,
                mProjection, file.getAbsolutePath());
        mRecorder.setCallback(new ScreenRecorder.Callback() {
            @Override
            public void onStart() {
                mMainHandler.post(() -> EventBus.getDefault().post(new EvtScreenStart()));
            }

            @Override
            public void onStop(Throwable error) {
                // On error the recorder has already deleted the file, so listeners get a null
                // path.
                mMainHandler.post(() -> finish(error == null ? file.getAbsolutePath() : null));
            }
        });
        IntentFilter filter = new IntentFilter(ACTION_STOP);
        // From API 33 the receiver can be marked not exported, so it takes broadcasts only from
        // this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mStopReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mStopReceiver, filter);
        }
        mReceiverRegistered = true;
        // Returns at once; recording runs on the recorder's own thread.
        mRecorder.start();
        return START_NOT_STICKY;
    }

    private void startForegroundNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.rec_notification_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder
                .setSmallIcon(android.R.drawable.presence_video_online)
                .setContentTitle(getString(R.string.rec_notification_title))
                .setOngoing(true)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 the media projection type must be given here for a capture to be
            // allowed.
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Ends the session: projection stopped, float icon back to idle, EvtScreenStop posted, service
     * stopped.
     */
    private void finish(String path) {
        if (mReceiverRegistered) {
            unregisterReceiver(mStopReceiver);
            mReceiverRegistered = false;
        }
        if (mProjection != null) {
            mProjection.stop();
            mProjection = null;
        }
        // Cleared so onDestroy does not quit again and a later start command can record anew.
        mRecorder = null;
        FloatWindowInstance.getInstance().setRecording(false);
        EventBus.getDefault().post(new EvtScreenStop(path));
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // The recorder thread still finishes the file and posts finish through onStop.
        if (mRecorder != null) {
            mRecorder.quit();
        }
        super.onDestroy();
    }
}
