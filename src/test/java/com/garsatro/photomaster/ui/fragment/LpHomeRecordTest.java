/*
 * Exercises the home tab's recording controls from a later start with the agreement already
 * accepted, using AppHost and shadows for the screen-capture system services. toMain launches the
 * app and waits for MainActivity. consentFromTheRecordButton taps the record button and answers
 * both the runtime permission request and the capture consent screen, after which
 * ScreenShotActivity's countdown starts ScreenRecorderService. The tests cover the float-window
 * box against the overlay permission and its stored choice, a full record and stop that lands in
 * the works tab, leaving during the countdown, the microphone request from a tile, and the
 * settings screen's bars. Float-window state outlives each test, so tearDown dismisses the named
 * window and clears the FloatWindowInstance singleton.
 */
package com.garsatro.photomaster.ui.fragment;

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
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apache.rio.kluas_base.utils.SPUtils;

import com.blankj.utilcode.util.SPStaticUtils;
import com.brimevex.floatwindow.FloatWindow;
import com.brimevex.floatwindow.FloatWindowInstance;
import com.brimevex.screenrec.ScreenRecorderService;
import com.brimevex.screenrec.ScreenSettingActivity;
import com.brimevex.screenrec.ScreenShotActivity;
import com.garsatro.photomaster.AppHost;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.ui.MainActivity;
import com.garsatro.photomaster.widget.tab.view.viewpager.SViewPager;
import com.garsatro.stub.StubServers;
import com.meltenix.imagepicker.utils.PathUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import stubs.device.ScreenCaptureShadows;

/** The 录屏 tab from the app's start: the float-window box, the record button, the settings gear. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenCaptureShadows.ShadowProjectionManager.class,
        ScreenCaptureShadows.ShadowProjection.class, ScreenCaptureShadows.ShadowSurfaceCodec.class})
public class LpHomeRecordTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServers servers;
    private AppHost host;

    @Before
    public void laterStart() throws Exception {
        // utilcodex keeps its SharedPreferences across tests; a later start has the agreement accepted
        SPStaticUtils.clear(true);
        SPStaticUtils.put("Accept_Agreement", true);
        // The servers start after the preferences are set, before AppHost is built.
        servers = StubServers.start();
        host = new AppHost();
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
        // the window registry and the instance are process-wide
        if (FloatWindow.get("mFirstWindow") != null) {
            FloatWindow.get("mFirstWindow").dismiss();
        }
        // Sets the private static instance to null by reflection so no show or recording state
        // carries into the next test.
        Field instance = FloatWindowInstance.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private MainActivity toMain() throws Exception {
        // Polls up to 100 × 100 ms, about 10 s, for MainActivity to come on top after the splash.
        // If it never does, the cast at the return throws ClassCastException rather than failing
        // an assertion.
        Activity top = host.launch(500);
        for (int i = 0; i < 100 && !(top instanceof MainActivity); i++) {
            top = host.run(100);
        }
        // the app settings fetched at the start are stored half a second later
        host.run(1000);
        return (MainActivity) top;
    }

    /** Taps the record button; the system's permission dialog and consent screen answer yes. */
    private ScreenShotActivity consentFromTheRecordButton(MainActivity main) throws Exception {
        // The record button opens ScreenShotActivity, which asks for permissions through the
        // system request activity; the test reads the asked names from that started intent.
        main.findViewById(R.id.start_record).performClick();
        ScreenShotActivity shot = (ScreenShotActivity) host.run(400);
        Intent ask = shadowOf(shot).getNextStartedActivityForResult().intent;
        // Delivers two GRANTED results directly under request code 2, so the activity must have
        // asked for two names under that code.
        shot.onRequestPermissionsResult(2, ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"),
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent consent = shadowOf(shot).getNextStartedActivityForResult().intent;
        // RESULT_OK with an empty intent accepts the capture consent screen that the activity
        // started after the grants.
        shadowOf(shot).receiveResult(consent, Activity.RESULT_OK, new Intent());
        // Drains the application's queue of started activities so later reads of it see only new
        // starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the system screens answered above
        }
        return shot;
    }

    @Test
    public void floatBoxAsksForTheOverlayPermissionAndKeepsTheChoice() throws Exception {
        // Overlay drawing starts refused, so the box's click must first go to the system overlay
        // setting.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = toMain();
        CheckBox box = main.findViewById(R.id.cb_changer_float_window_open_hint);

        // refused in the system setting: the box stays off
        box.performClick();
        Intent setting = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, setting.getAction());
        shadowOf(main).receiveResult(setting, Activity.RESULT_CANCELED, null);
        host.run(50);
        assertFalse(box.isChecked());
        // The refusal is stored as well, as a false float state.
        assertFalse(SPUtils.getShowFloatSate(app));

        // granted there: re-checked on return, the window shows
        box.performClick();
        setting = shadowOf(main).getNextStartedActivityForResult().intent;
        ShadowSettings.setCanDrawOverlays(true);
        // canDrawOverlays turns true while the setting is open, and the same CANCELED result now
        // checks the box. The box follows the permission on return, not the result code.
        shadowOf(main).receiveResult(setting, Activity.RESULT_CANCELED, null);
        assertTrue(box.isChecked());
        assertTrue(FloatWindowInstance.getInstance().isShowFloat());

        // kept for the next start of the screen; off again hides the window
        main.finish();
        // A new MainActivity reads the stored choice, so its box starts checked.
        host.start(new Intent(app, MainActivity.class));
        MainActivity again = (MainActivity) host.run(300);
        box = again.findViewById(R.id.cb_changer_float_window_open_hint);
        assertTrue(box.isChecked());
        // Unchecking needs no permission round: it stores false and hides the window at once.
        box.performClick();
        assertFalse(SPUtils.getShowFloatSate(app));
        assertFalse(FloatWindowInstance.getInstance().isShowFloat());
    }

    @Test
    public void recordButtonRecordsUntilStoppedAndTheWorksTabListsTheFile() throws Exception {
        // the user turned the float window on earlier and allowed what the app asked for
        ShadowSettings.setCanDrawOverlays(true);
        SPUtils.setShowFloatState(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        MainActivity main = toMain();
        TextView label = main.findViewById(R.id.start_record_tv);

        consentFromTheRecordButton(main);
        // 2.5 s covers ScreenShotActivity's countdown, after which MainActivity is on top again.
        assertEquals(MainActivity.class, host.run(2500).getClass());

        // the countdown started the recorder service (the host runs it)
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ScreenRecorderService.class.getName(), start.getComponent().getClassName());
        // Builds the service from the recorded start intent and calls onCreate, then
        // onStartCommand with flags 0 and startId 1.
        Robolectric.buildService(ScreenRecorderService.class, start).create().startCommand(0, 1);
        // The label changes to 点击停止录屏 once recording is under way; this polls up to 5 s.
        for (int i = 0; i < 50 && !"点击停止录屏".equals(label.getText().toString()); i++) {
            host.run(100);
        }
        assertEquals("点击停止录屏", label.getText().toString());
        // Lets recording run another 500 ms before the stop; the file checked later must exceed
        // 1024 bytes.
        host.run(500);

        // stop from the same button: the works tab opens and lists the new file
        main.findViewById(R.id.start_record).performClick();
        SViewPager pager = main.findViewById(R.id.tab_viewPager);
        // Stopping switches the main pager to index 1, the works tab, after a delay. This polls up
        // to 5 s, then allows 500 ms more for the list to load.
        for (int i = 0; i < 50 && pager.getCurrentItem() != 1; i++) {
            host.run(100);
        }
        host.run(500);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("点击开始录屏", label.getText().toString());
        // Only .mp4 files in the record folder count. Exactly one must exist, be over 1024 bytes
        // and have its name on screen.
        File[] files = new File(PathUtils.PATH_RECORD_VIDEO).listFiles((d, n) -> n.endsWith(".mp4"));
        assertEquals(1, files.length);
        assertTrue(files[0].length() > 1024);
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains(files[0].getName()));
        // A finished recording raises the stored video_trial_count1; the test expects 2 after this
        // one recording.
        assertEquals(2, SPUtils.getInt(app, "video_trial_count1", 0));

        // a second recording starts the same way
        assertFalse(FloatWindowInstance.getInstance().isRecording());
        main.findViewById(R.id.start_record).performClick();
        assertEquals(ScreenShotActivity.class, host.run(100).getClass());
    }

    @Test
    public void backDuringTheCountdownStartsNoRecording() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        SPUtils.setShowFloatState(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        MainActivity main = toMain();
        ScreenShotActivity shot = consentFromTheRecordButton(main);

        // the user leaves while the countdown shows
        host.run(100);
        // Back is pressed 100 ms into the countdown. After 2.5 s, the time a full countdown takes
        // in the other tests, the activity must be destroyed and no service start recorded.
        shot.onBackPressed();
        assertEquals(main, host.run(2500));
        assertTrue(shot.isDestroyed());
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(FloatWindowInstance.getInstance().isRecording());
    }

    @Test
    public void screenTileAsksForTheMicrophoneThenGoesOnToTheConsentScreenOnTheFirstTry() throws Exception {
        // storage and the float window were allowed earlier; the microphone is not granted yet
        ShadowSettings.setCanDrawOverlays(true);
        SPUtils.setShowFloatState(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        MainActivity main = toMain();
        RecyclerView tiles = main.findViewById(R.id.ll_home_recyclerView_home);
        // The tile at child index 1 must be 屏幕录制, so a change in tile order fails here instead of
        // tapping another tile.
        assertEquals("屏幕录制", ((TextView) tiles.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        tiles.getChildAt(1).performClick();
        ScreenShotActivity shot = (ScreenShotActivity) host.run(400);

        // the user allows each request; Android hands the answer back to the activity
        for (int i = 0; i < 2; i++) {
            ShadowActivity.IntentForResult ask = shadowOf(shot).getNextStartedActivityForResult();
            assertNotNull("no permission request " + i, ask);
            String[] names = ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            assertTrue(Arrays.asList(names).contains(Manifest.permission.RECORD_AUDIO));
            shadowOf(app).grantPermissions(names);
            shadowOf(shot).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
        }

        // the consent screen, then the countdown starts the recorder
        Intent consent = shadowOf(shot).getNextStartedActivityForResult().intent;
        shadowOf(shot).receiveResult(consent, Activity.RESULT_OK, new Intent());
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the system screens answered above
        }
        // After consent, 2.5 s lets the countdown finish; the next started service must then be
        // the recorder.
        host.run(2500);
        assertEquals(ScreenRecorderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void gearOpensTheSettingsAndBackShowsTheChoice() throws Exception {
        MainActivity main = toMain();
        main.findViewById(R.id.ll_home_setting).performClick();
        // The gear starts ScreenSettingActivity for a result. The intent is kept so the result can
        // be delivered by hand after back.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity settings = host.run(300);
        assertEquals(ScreenSettingActivity.class, settings.getClass());
        // last tick of the resolution bar, first of the frame-rate bar
        View resolution = settings.findViewById(R.id.spv_fbl_level);
        // width - 1 is the last pixel inside the resolution bar, and x = 0 below is the first
        // pixel of the frame-rate bar.
        tapAt(resolution, resolution.getWidth() - 1);
        tapAt(settings.findViewById(R.id.spv_zl_level), 0);
        settings.findViewById(R.id.as_iv_bask).performClick();
        assertEquals(main, host.run(100));
        // No data comes with the result, so the labels below must reflect the choice the settings
        // screen stored.
        shadowOf(main).receiveResult(open, Activity.RESULT_CANCELED, null);
        assertEquals("480p", ((TextView) main.findViewById(R.id.record_setting_1)).getText().toString());
        assertEquals("15(fps)", ((TextView) main.findViewById(R.id.record_setting_3)).getText().toString());
    }

    private static void tapAt(View view, float x) {
        // A down and an up 50 ms apart, vertically centred. The coordinates are local to the view
        // because the events are dispatched to it directly.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
