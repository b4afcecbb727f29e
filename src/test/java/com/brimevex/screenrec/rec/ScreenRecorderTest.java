/*
 * Records a short clip with ScreenRecorder, using the projection, manager and codec shadows
 * installed through @Config, then checks the output file. A MediaProjection is obtained as if the
 * user had consented. The recorder gets video and audio configs, the projection and the output
 * path. Callbacks arrive off the test thread, so latches carry start and stop back to it and an
 * AtomicReference carries any stop error. The order is start, wait for onStart, let it run, quit,
 * then wait for onStop.
 */
package com.brimevex.screenrec.rec;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import stubs.device.ScreenCaptureShadows;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = {ScreenCaptureShadows.ShadowProjectionManager.class,
        ScreenCaptureShadows.ShadowProjection.class, ScreenCaptureShadows.ShadowSurfaceCodec.class})
public class ScreenRecorderTest {

    @Test
    public void recordsScreenAndMicrophoneIntoTheFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MediaProjection projection = ((MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .getMediaProjection(Activity.RESULT_OK, new Intent());
        // An empty callback is registered before recording, because newer platform versions refuse
        // to make a virtual display without one.
        projection.registerCallback(new MediaProjection.Callback() {
        }, new Handler(Looper.getMainLooper()));
        File out = new File(context.getCacheDir(), "rec.mp4");
        ScreenRecorder recorder = new ScreenRecorder(
                new VideoEncodeConfig(720, 1280, 2_000_000, 30, 1, "c2.android.avc.encoder", MediaFormat.MIMETYPE_VIDEO_AVC, null),
                new AudioEncodeConfig("c2.android.aac.encoder", MediaFormat.MIMETYPE_AUDIO_AAC, 128_000, 44100, 1, 2),
                320, projection, out.getPath());
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch stopped = new CountDownLatch(1);
        AtomicReference<Throwable> error = new AtomicReference<>();
        recorder.setCallback(new ScreenRecorder.Callback() {
            @Override
            public void onStart() {
                started.countDown();
            }

            @Override
            public void onStop(Throwable e) {
                error.set(e);
                stopped.countDown();
            }
        });

        recorder.start();
        assertTrue(started.await(5, TimeUnit.SECONDS));
        // Gives the recorder 400 ms of running time before it is stopped.
        Thread.sleep(400);
        recorder.quit();
        assertTrue(stopped.await(5, TimeUnit.SECONDS));

        // onStop receives null after a clean stop.
        assertNull(error.get());
        // The size bound shows that data was written, not just an empty file.
        assertTrue(out.length() > 1024);
    }
}
