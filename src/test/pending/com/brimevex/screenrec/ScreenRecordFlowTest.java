package com.brimevex.screenrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.brimevex.floatwindow.FloatWindowInstance;
import com.brimevex.screenrec.evt.EvtScreenStart;
import com.brimevex.screenrec.evt.EvtScreenStop;
import com.brimevex.screenrec.utils.RecordSPUtils;
import com.garsatro.photomaster.R;
import com.meltenix.imagepicker.utils.PathUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.device.ScreenCaptureShadows;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenCaptureShadows.ShadowProjectionManager.class,
        ScreenCaptureShadows.ShadowProjection.class, ScreenCaptureShadows.ShadowSurfaceCodec.class})
public class ScreenRecordFlowTest {

    private static final String[] ASKED = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    private final List<Object> events = new ArrayList<>();
    private Application app;

    @Subscribe
    public void onStart(EvtScreenStart e) {
        events.add(e);
    }

    @Subscribe
    public void onStop(EvtScreenStop e) {
        events.add(e);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        RecordSPUtils.initRecordSPUtils(app);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** Runs ScreenShotActivity to the consent answer; returns the activity. */
    private ScreenShotActivity throughPermissions(int[] answers) {
        ScreenShotActivity activity = Robolectric.buildActivity(ScreenShotActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The runtime permission request (request code 2) is answered by the test.
        assertEquals(2, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        activity.onRequestPermissionsResult(2, ASKED, answers);
        return activity;
    }

    private Intent consentAndCountdown(ScreenShotActivity activity) {
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, new Intent());
        // The 2-1 countdown, then the service starts and the page closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void recordsFromConsentToStopAndTheFileLands() throws Exception {
        ScreenShotActivity activity = throughPermissions(new int[]{0, 0});
        Intent start = consentAndCountdown(activity);
        assertEquals(ScreenRecorderService.class.getName(), start.getComponent().getClassName());
        assertTrue(FloatWindowInstance.getInstance().isRecording());

        Robolectric.buildService(ScreenRecorderService.class, start).create().startCommand(0, 1);
        for (int i = 0; i < 50 && events.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(events.get(0) instanceof EvtScreenStart);
        Thread.sleep(300);

        FloatWindowInstance.stopScreenRecorder();
        for (int i = 0; i < 50 && events.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        String path = ((EvtScreenStop) events.get(1)).getFilePath();
        assertTrue(path.startsWith(PathUtils.PATH_RECORD_VIDEO) && path.endsWith(".mp4"));
        assertTrue(new File(path).length() > 1024);
        assertFalse(FloatWindowInstance.getInstance().isRecording());
    }

    @Test
    public void audioOffSendsNoAudioConfig() {
        RecordSPUtils.setOpenAudioRecord(app, false);
        Intent start = consentAndCountdown(throughPermissions(new int[]{0, 0}));
        assertNull(start.getSerializableExtra("audConfig"));
        assertNotNull(start.getSerializableExtra("vidConfig"));
        RecordSPUtils.setOpenAudioRecord(app, true);
        start = consentAndCountdown(throughPermissions(new int[]{0, 0}));
        assertNotNull(start.getSerializableExtra("audConfig"));
    }

    @Test
    public void consentRefusedOrPermissionDeniedStartsNothing() {
        ScreenShotActivity refused = throughPermissions(new int[]{0, 0});
        Intent consent = shadowOf(refused).getNextStartedActivityForResult().intent;
        shadowOf(refused).receiveResult(consent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(refused.isFinishing());

        ScreenShotActivity denied = throughPermissions(new int[]{0, PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());
        assertEquals(app.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(denied).getNextStartedActivityForResult());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
