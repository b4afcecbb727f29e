/*
 * Checks the floating icon that the app adds to the window manager when it starts with the float
 * window turned on, and the menu dialog that a tap on the icon opens. setUp seeds the preferences,
 * starts the stub servers and drives AppHost until MainActivity is on top. It then takes the
 * ImageView among the window manager's views as the icon. Each test taps the icon and menu items
 * and reads the outcome from record preferences, started intents, broadcasts or the permission
 * request. tearDown clears the process-wide float window state so the next test builds a new
 * window.
 */
package com.brimevex.water.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import apache.rio.kluas_base.utils.SPUtils;

import apache.rio.kluas_base.bean.LoginBean;

import com.blankj.utilcode.util.SPStaticUtils;
import com.brimevex.floatwindow.FloatWindow;
import com.brimevex.floatwindow.FloatWindowInstance;
import com.brimevex.screenrec.ScreenShotActivity;
import com.brimevex.screenrec.utils.RecordSPUtils;
import com.garsatro.photomaster.AppHost;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.ui.MainActivity;
import com.garsatro.photomaster.ui.VipActivity;
import com.garsatro.stub.StubServers;
import com.thl.thl_advertlibrary.network.bean.FreeTimeModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.litepal.LitePal;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;

/** The float icon and its menu, from the app's start with the float window turned on. */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServers servers;
    private Activity main;
    /**
     * Set in setUp to the last ImageView found among the window manager's views; it stays null if
     * there is none, and every tap helper then fails.
     */
    private ImageView icon;

    @Before
    public void setUp() throws Exception {
        // a later start: agreement accepted, the float window turned on earlier with the overlay permission
        SPStaticUtils.clear(true);
        SPStaticUtils.put("Accept_Agreement", true);
        // Granting the overlay permission lets the float window be added at start without any
        // request.
        ShadowSettings.setCanDrawOverlays(true);
        SPUtils.setShowFloatState(app, true);
        // The servers answer the config and ad requests made during the start, so they must be
        // running before launch.
        servers = StubServers.start();
        AppHost host = new AppHost();
        main = host.launch(500);
        // After the first 500 ms, this polls in 100 ms steps for at most 100 rounds (about 10 s
        // more) until MainActivity is on top. If it never gets there, main stays whatever is on
        // top and the tests fail later.
        for (int i = 0; i < 100 && !(main instanceof MainActivity); i++) {
            main = host.run(100);
        }
        // the app settings fetched at the start are stored half a second later
        host.run(1000);
        // Robolectric's window manager shadow records each view passed to addView, and the float
        // icon is among them.
        List<View> views = ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (View v : views) {
            if (v instanceof ImageView) {
                icon = (ImageView) v;
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
        // The window registry and the instance are process-wide; leave none for the next test.
        FloatWindow.get("mFirstWindow").dismiss();
        // Reflection sets the singleton's static field to null, so the next getInstance builds a
        // fresh instance.
        Field instance = FloatWindowInstance.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Taps the icon and asserts that the newest dialog is a showing FloatMenuDialog, which is
     * returned so items can be looked up on it.
     */
    private Dialog tapIconForMenu() {
        icon.performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof FloatMenuDialog && menu.isShowing());
        return menu;
    }

    /** The next screen the app asked for (system screens without a component skipped). */
    private String next() {
        // Runs the work that the click posted, so the starts it queued have been recorded before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent i;
        // Intents without a component are skipped. If nothing with a component was started, this
        // returns null.
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (i.getComponent() != null) {
                return i.getComponent().getClassName();
            }
        }
        return null;
    }

    @Test
    public void iconOpensOneMenuWhoseItemsActAndStopsWhileRecording() {
        Dialog menu = tapIconForMenu();
        // A second tap on the icon while the menu is open closes it instead of opening another
        // one.
        icon.performClick();
        assertFalse(menu.isShowing());

        // Each item gets a fresh menu, because an item tap leaves the menu that was used.
        tapIconForMenu().findViewById(R.id.main_voice_screen).performClick();
        assertFalse(RecordSPUtils.isOpenAudioRecord(app));
        tapIconForMenu().findViewById(R.id.main_hor_screen).performClick();
        // Orientation 1 is stored for the horizontal item and 0 for the vertical one.
        assertEquals(1, RecordSPUtils.getOrientation(app));
        tapIconForMenu().findViewById(R.id.main_ver_screen).performClick();
        assertEquals(0, RecordSPUtils.getOrientation(app));
        tapIconForMenu().findViewById(R.id.main_home_screen).performClick();
        assertEquals(MainActivity.class.getName(), next());

        // While recording, a tap shows no new dialog (the count of shown dialogs is unchanged) and
        // the last broadcast is the stop action.
        FloatWindowInstance.getInstance().setRecording(true);
        int shown = ShadowDialog.getShownDialogs().size();
        icon.performClick();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.michurou.screenrec.action.STOP", sent.get(sent.size() - 1).getAction());
        FloatWindowInstance.getInstance().setRecording(false);
    }

    @Test
    public void aPermissionListenerSetBeforeTheWindowIsBuiltHearsTheRefusal() throws Exception {
        // as on a start before the float window was ever opened
        tearDown();
        // With the overlay permission refused, openFloat must call the listener that was set
        // before any window exists, exactly once and with onFail.
        ShadowSettings.setCanDrawOverlays(false);
        List<String> heard = new java.util.ArrayList<>();
        FloatWindowInstance.getInstance().setPermissionListener(new com.brimevex.floatwindow.permission.PermissionListener() {
            @Override
            public void onSuccess() {
                heard.add("ok");
            }

            @Override
            public void onFail() {
                heard.add("fail");
            }
        });
        FloatWindowInstance.getInstance().openFloat();
        assertEquals(List.of("fail"), heard);
    }

    @Test
    public void playGateCountsNonVipTrialsUpToTheLimitAndLetsVipThrough() {
        // Granting these permissions keeps the play item from stopping at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // the limit is the app setting the start fetched; the user has one trial left
        int limit = LitePal.findFirst(FreeTimeModel.class).getF_NoAdTimes();
        SPUtils.putInt(app, "video_trial_count1", limit - 1);

        tapIconForMenu().findViewById(R.id.main_play_screen).performClick();
        assertEquals(ScreenShotActivity.class.getName(), next());
        // The allowed trial raises the count to the limit, for example from 2 to 3.
        assertEquals(limit, SPUtils.getInt(app, "video_trial_count1", 0));

        tapIconForMenu().findViewById(R.id.main_play_screen).performClick();
        // Once the count is at the limit, the play item opens VipActivity and leaves the count
        // unchanged.
        assertEquals(VipActivity.class.getName(), next());
        assertEquals(limit, SPUtils.getInt(app, "video_trial_count1", 0));

        LoginBean vip = SPUtils.getUser();
        vip.setIsVip(true);
        SPUtils.saveUser(vip);
        // A stored user marked as VIP goes straight to ScreenShotActivity, and no trial is
        // counted.
        tapIconForMenu().findViewById(R.id.main_play_screen).performClick();
        assertEquals(ScreenShotActivity.class.getName(), next());
        assertEquals(limit, SPUtils.getInt(app, "video_trial_count1", 0));
    }

    @Test
    public void playWithTheMicrophoneRefusedStartsNothing() {
        tapIconForMenu().findViewById(R.id.main_play_screen).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // -1 is PackageManager.PERMISSION_DENIED, so every requested permission is answered as
        // refused.
        int[] denied = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(denied, -1);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertNull(next());
        // No screen starts, yet the trial count reads 1.
        assertEquals(1, SPUtils.getInt(app, "video_trial_count1", 0));
    }
}
