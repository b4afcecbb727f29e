/*
 * Tests the works tab of MainActivity against recordings that LoadLpDataModelTest helpers put in
 * the records folder. setUp realigns external storage and FileProvider's cached roots with
 * PathUtils' folder so shared file URIs resolve, empties the folder, and starts the servers and
 * AppHost. open starts MainActivity, switches to the tab and waits for the first-run scan to fill
 * the list. Rows are reached by adapter position through row, text and tap, and dialogs through
 * click on the latest dialog. The tests cover listing order and labels, the empty view, play,
 * delete, cleanup of a missing file, and the share gate set by video_trial_count1 and the stored
 * user's VIP flag.
 */
package com.garsatro.photomaster.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import apache.rio.kluas_base.utils.SPUtils;

import com.brimevex.screenrec.bean.LpThumbnailBean;
import com.brimevex.screenrec.evt.EvtScreenStop;
import com.brimevex.screenrec.task.LoadLpDataModelTest;
import com.garsatro.photomaster.AppHost;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.ui.MainActivity;
import com.garsatro.photomaster.ui.PreviewVideoActivity;
import com.garsatro.photomaster.ui.VipActivity;
import com.garsatro.stub.StubServers;
import com.meltenix.imagepicker.utils.PathUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Paths;

/** 我的作品 as the app shows it (MainActivity's second tab): list, play, delete, share behind the trial/VIP gate. */
@RunWith(RobolectricTestRunner.class)
public class LpVideoFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServers servers;
    private AppHost host;
    private MainActivity main;
    private View page;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // PathUtils keeps the storage folder of the first test of the run (as a process keeps it on a
        // device); the FileProvider reads this test's folder: make them the same again
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(new File(PathUtils.PATH_RECORD_ROOT).getParent()));
        // and FileProvider keeps the roots it resolved first in a static map
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        new LoadLpDataModelTest().emptyRecordingsFolder();
        servers = StubServers.start();
        host = new AppHost();
    }

    @After
    public void tearDown() {
        servers.stop();
        // Cleared again afterwards so the next test resolves roots against its own folder.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Starts the main screen and taps the 我的作品 tab; the first-run scan answers on the main thread. */
    private void open() throws Exception {
        host.start(new Intent(app, MainActivity.class));
        main = (MainActivity) host.run(300);
        assertTrue(host.tap("我的作品"));
        // Keeps the view of the LpVideoFragment found; if none is attached, page stays null and
        // findViewById throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LpVideoFragment) page = f.getView();
        }
        list = page.findViewById(R.id.it_rv_image);
        // Waits up to 50 × 20 ms, but only while the first-sync flag is set and no adapter is
        // attached; either condition ending stops the wait. Another 50 ms then lets the list lay
        // out.
        for (int i = 0; i < 50 && SPUtils.isFirstSyncLp(main) && list.getAdapter() == null; i++) host.run(20);
        host.run(50);
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so these
        // helpers reach only shown rows and otherwise throw NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private void tap(int position, int id) throws Exception {
        row(position).findViewById(id).performClick();
        host.run(50);
    }

    private void click(int id) throws Exception {
        // Acts on the most recent dialog, so it must follow the tap that opened that dialog.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        host.run(50);
    }

    private File twoRecordings() throws Exception {
        // old.mp4 gets 1536 bytes and duration 62000 ms, and new.mp4 gets 2048 bytes and 125000
        // ms. new.mp4 has the larger third argument and sorts first; it is the file returned.
        LoadLpDataModelTest.recording("old.mp4", 1536, 1_000_000L, "62000");
        return LoadLpDataModelTest.recording("new.mp4", 2048, 2_000_000L, "125000");
    }

    @Test
    public void listsTheFolderNewestFirstAndAddsAFinishedRecording() throws Exception {
        twoRecordings();
        open();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("new.mp4", text(0, R.id.it_tv_name));
        // 125000 ms shows as 02:05 and 2048 bytes as 2.00KB, while 62000 ms and 1536 bytes give
        // 01:02 1.50KB.
        assertEquals("02:05 2.00KB", text(0, R.id.it_tv_num));
        assertEquals("01:02 1.50KB", text(1, R.id.it_tv_num));
        // The first open clears the first-sync flag and stores one LpThumbnailBean row per file.
        assertFalse(SPUtils.isFirstSyncLp(main));
        assertEquals(2, LitePal.findAll(LpThumbnailBean.class).size());

        // the recorder's stop reaches the list through MainActivity
        File recorded = LoadLpDataModelTest.recording("rec.mp4", 100, System.currentTimeMillis(), "3000");
        // Posting EvtScreenStop with the new path puts it at the top within 1.2 s; 100 bytes show
        // as 100.00B and 3000 ms as 00:03.
        EventBus.getDefault().post(new EvtScreenStop(recorded.getAbsolutePath()));
        host.run(1200);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("rec.mp4", text(0, R.id.it_tv_name));
        assertEquals("00:03 100.00B", text(0, R.id.it_tv_num));
    }

    @Test
    public void emptyFolderShowsTheEmptyView() throws Exception {
        open();
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_root).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void playOpensThePlayerDeleteAsksFirstAndAGoneFileIsCleanedOnTap() throws Exception {
        File newest = twoRecordings();
        open();
        tap(0, R.id.it_iv_edit);
        assertEquals(PreviewVideoActivity.class, host.top().getClass());
        assertEquals(newest.getAbsolutePath(), host.top().getIntent().getStringExtra("video_lp_path"));
        host.top().findViewById(R.id.as_iv_bask).performClick();
        assertEquals(main, host.run(50));

        tap(0, R.id.it_iv_delete);
        // Cancel keeps the file and its row. Only confirm deletes the file, the row and its
        // LitePal record.
        click(R.id.bt_cancel);
        assertTrue(newest.exists());
        assertEquals(2, list.getAdapter().getItemCount());
        tap(0, R.id.it_iv_delete);
        click(R.id.bt_confirm);
        assertFalse(newest.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, LitePal.findAll(LpThumbnailBean.class).size());

        // The remaining file is deleted on disk only. The share tap then finds it missing, toasts,
        // drops its LitePal row, and the emptied list shows the empty view.
        new File(LitePal.findFirst(LpThumbnailBean.class).getPath()).delete();
        tap(0, R.id.it_iv_share);
        assertEquals("文件不存在，已清理", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, LitePal.findAll(LpThumbnailBean.class).size());
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_root).getVisibility());
    }

    /** Taps one target of the shown share dialog; the intent ShareUtils sent (the app is not run on). */
    private Intent shareTo(int target) {
        ShadowDialog.getLatestDialog().findViewById(target).performClick();
        // Reads the next activity the application started; nothing else starts between the dialog
        // tap and this read.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void shareIsOpenOnceForNonVipThenLeadsToVipAndAlwaysOpenForVip() throws Exception {
        // Each target's package and activity is registered so the share code finds it. Index 0
        // pairs with share_wx, and indices 1 to 3 pair with share_pyq, share_qq and share_qzone in
        // that order.
        String[][] targets = {
                {"com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"},
                {"com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"},
                {"com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"},
                {"com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity"}};
        for (String[] t : targets) {
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(t[0], t[1]));
        }
        File newest = twoRecordings();
        open();
        tap(0, R.id.it_iv_share);
        Intent sent = shareTo(R.id.share_wx);
        assertEquals(new ComponentName(targets[0][0], targets[0][1]), sent.getComponent());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        Uri video = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The EXTRA_STREAM content URI opens through FileProvider with as many bytes available as
        // the file has, which depends on the storage realignment in setUp.
        assertEquals(newest.length(), app.getContentResolver().openInputStream(video).available());
        // video_trial_count1 is 1 after the first share.
        assertEquals(1, SPUtils.getInt(main, "video_trial_count1", 0));

        tap(0, R.id.it_iv_share);
        // With the count at 1, the next share opens the VIP dialog instead of the targets, and its
        // confirm opens VipActivity.
        Dialog vip = ShadowDialog.getLatestDialog();
        assertEquals("开通尊贵会员", ((TextView) vip.findViewById(R.id.dialog_title)).getText().toString());
        click(R.id.bt_confirm);
        assertEquals(VipActivity.class, host.top().getClass());
        host.top().finish();
        assertEquals(main, host.run(50));

        // a VIP (stored as sign-in stores it) shares to every target, and the trial count stays
        apache.rio.kluas_base.bean.LoginBean user = SPUtils.getUser();
        user.setIsVip(true);
        SPUtils.saveUser(user);
        int[] buttons = {R.id.share_pyq, R.id.share_qq, R.id.share_qzone};
        for (int i = 0; i < buttons.length; i++) {
            row(0).findViewById(R.id.it_iv_share).performClick();
            sent = shareTo(buttons[i]);
            assertEquals(new ComponentName(targets[i + 1][0], targets[i + 1][1]), sent.getComponent());
            // Each VIP share carries the same content URI as the first share.
            assertEquals(video, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        // VIP shares leave the trial count unchanged.
        assertEquals(1, SPUtils.getInt(main, "video_trial_count1", 0));
    }
}
