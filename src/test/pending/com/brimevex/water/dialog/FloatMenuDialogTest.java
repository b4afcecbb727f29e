package com.brimevex.water.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import apache.rio.kluas_base.utils.SPUtils;

import com.blankj.utilcode.util.Utils;
import com.brimevex.floatwindow.FloatWindow;
import com.brimevex.floatwindow.FloatWindowInstance;
import com.brimevex.screenrec.ScreenShotActivity;
import com.brimevex.screenrec.utils.RecordSPUtils;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.ui.MainActivity;
import com.garsatro.photomaster.ui.VipActivity;
import com.thl.thl_advertlibrary.network.bean.FreeTimeModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatMenuDialogTest {

    private Application app;
    private ImageView icon;

    @After
    public void tearDown() throws Exception {
        // The window registry and the instance are process-wide; leave none for the next test.
        FloatWindow.get("mFirstWindow").dismiss();
        Field instance = FloatWindowInstance.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // utilcode keeps the first test's Application; hand it this one.
        Utils.init(app);
        RecordSPUtils.initRecordSPUtils(app);
        ShadowSettings.setCanDrawOverlays(true);
        FloatWindowInstance.getInstance().openFloat();
        List<View> views = ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        icon = (ImageView) views.get(views.size() - 1);
    }

    private Dialog tapIconForMenu() {
        icon.performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof FloatMenuDialog && menu.isShowing());
        return menu;
    }

    private String next() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(app).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void iconOpensOneMenuWhoseItemsActAndStopsWhileRecording() {
        Dialog menu = tapIconForMenu();
        icon.performClick();
        assertFalse(menu.isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        tapIconForMenu().findViewById(R.id.main_voice_screen).performClick();
        assertFalse(RecordSPUtils.isOpenAudioRecord(app));
        tapIconForMenu().findViewById(R.id.main_hor_screen).performClick();
        assertEquals(1, RecordSPUtils.getOrientation(app));
        tapIconForMenu().findViewById(R.id.main_ver_screen).performClick();
        assertEquals(0, RecordSPUtils.getOrientation(app));
        tapIconForMenu().findViewById(R.id.main_home_screen).performClick();
        assertEquals(MainActivity.class.getName(), next());

        FloatWindowInstance.getInstance().setRecording(true);
        int shown = ShadowDialog.getShownDialogs().size();
        icon.performClick();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.michurou.screenrec.action.STOP", sent.get(sent.size() - 1).getAction());
        FloatWindowInstance.getInstance().setRecording(false);
    }

    @Test
    public void playCountsTrialsAndSendsPastTheLimitToVip() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        FreeTimeModel limit = new FreeTimeModel();
        limit.setF_NoAdTimes(1);
        limit.save();

        tapIconForMenu().findViewById(R.id.main_play_screen).performClick();
        assertEquals(ScreenShotActivity.class.getName(), next());
        assertEquals(1, SPUtils.getInt(app, "video_trial_count1", 0));

        tapIconForMenu().findViewById(R.id.main_play_screen).performClick();
        assertEquals(VipActivity.class.getName(), next());
        assertEquals(1, SPUtils.getInt(app, "video_trial_count1", 0));
    }

    @Test
    public void playWithoutMicrophoneStartsNothing() {
        FreeTimeModel limit = new FreeTimeModel();
        limit.setF_NoAdTimes(3);
        limit.save();
        tapIconForMenu().findViewById(R.id.main_play_screen).performClick();
        assertNull(next());
    }
}
