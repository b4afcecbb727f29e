/*
 * Drives ScreenShotActivity through its branches under Robolectric. Each run builds a fresh
 * activity, waits for its runtime permission request, and hands the answers back by calling
 * onRequestPermissionsResult directly. After a granted answer, the next activity started for
 * result is taken as the screen-capture consent. An OK result plus three seconds of main-looper
 * time lets the countdown finish, and the service start intent is then read from the application.
 * The tests check which encoder configs that intent carries, and that a refused consent or a
 * denied permission ends the activity without starting anything.
 */
package com.brimevex.screenrec;

import static org.junit.Assert.assertEquals;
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

import com.brimevex.screenrec.utils.RecordSPUtils;
import com.garsatro.photomaster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
/** The branches of ScreenShotActivity (the whole job runs from the start in LpHomeRecordTest). */
public class ScreenRecordFlowTest {

    /**
     * The answers arrays line up with this order, so their second entry is the microphone answer;
     * 0 is PackageManager.PERMISSION_GRANTED.
     */
    private static final String[] ASKED = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These are granted at the application level, yet each test still expects the activity to
        // issue its own request, which is answered by hand.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // Seeds the stored settings the activity reads, with audio recording on by default.
        RecordSPUtils.initRecordSPUtils(app);
    }

    /** Runs ScreenShotActivity to the consent answer; returns the activity. */
    private ScreenShotActivity throughPermissions(int[] answers) {
        ScreenShotActivity activity = Robolectric.buildActivity(ScreenShotActivity.class).setup().get();
        // Advances the main looper 300 ms so the activity's permission request has been started
        // before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The runtime permission request (request code 2) is answered by the test.
        assertEquals(2, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        activity.onRequestPermissionsResult(2, ASKED, answers);
        return activity;
    }

    private Intent consentAndCountdown(ScreenShotActivity activity) {
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Consent is granted with an empty data intent; only the refused case passes null.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, new Intent());
        // The 2-1 countdown, then the service starts and the page closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
        // Services are read from the application, so every activity built in a test feeds one
        // queue.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void audioOffSendsNoAudioConfig() {
        RecordSPUtils.setOpenAudioRecord(app, false);
        Intent start = consentAndCountdown(throughPermissions(new int[]{0, 0}));
        assertNull(start.getSerializableExtra("audConfig"));
        assertNotNull(start.getSerializableExtra("vidConfig"));
        // Turning audio back on also restores the default; a fresh activity then sends both
        // configs.
        RecordSPUtils.setOpenAudioRecord(app, true);
        start = consentAndCountdown(throughPermissions(new int[]{0, 0}));
        assertNotNull(start.getSerializableExtra("audConfig"));
    }

    @Test
    public void consentRefusedOrPermissionDeniedStartsNothing() {
        ScreenShotActivity refused = throughPermissions(new int[]{0, 0});
        Intent consent = shadowOf(refused).getNextStartedActivityForResult().intent;
        // RESULT_CANCELED with null data; the page must still close after the same wait.
        shadowOf(refused).receiveResult(consent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(refused.isFinishing());

        // With the microphone denied, the activity closes at once with a toast, before any consent
        // screen.
        ScreenShotActivity denied = throughPermissions(new int[]{0, PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());
        assertEquals(app.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(denied).getNextStartedActivityForResult());
        // Because the queue is shared, this null also shows that the refused run above started no
        // service.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
