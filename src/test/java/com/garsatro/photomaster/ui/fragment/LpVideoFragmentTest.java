// Parked outside src/test/java: LpVideoFragment is still excluded (it needs VipActivity and SetThumbActivity
// to compile). Move this file to src/test/java/com/garsatro/photomaster/ui/fragment/ when it is in the build;
// it passed (4/4) with both present.
package com.garsatro.photomaster.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import apache.rio.kluas_base.bean.LoginBean;
import apache.rio.kluas_base.utils.SPUtils;

import com.brimevex.screenrec.bean.LpThumbnailBean;
import com.brimevex.screenrec.evt.EvtVideoEdit;
import com.brimevex.screenrec.task.LoadLpDataModelTest;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.ui.PreviewVideoActivity;
import com.garsatro.photomaster.ui.VipActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** 我的作品: the list from the recordings folder, play, delete, share behind the trial/VIP gate. */
@RunWith(RobolectricTestRunner.class)
public class LpVideoFragmentTest {

    private AppCompatActivity activity;
    private LpVideoFragment fragment;
    private RecyclerView list;

    @Before
    public void emptyRecordingsFolder() {
        new LoadLpDataModelTest().emptyRecordingsFolder();
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(fragment);
    }

    private void open() throws Exception {
        activity = Robolectric.setupActivity(AppCompatActivity.class);
        fragment = new LpVideoFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        list = activity.findViewById(R.id.it_rv_image);
        // the first-run scan runs on a worker thread and answers on the main thread
        for (int i = 0; i < 300 && SPUtils.isFirstSyncLp(activity) && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        layout();
    }

    private void layout() {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
    }

    private static String dump(View v) {
        if (v instanceof TextView) return "[" + ((TextView) v).getText() + "]";
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(dump(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    private String text(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private void tap(int row, int id) {
        list.getChildAt(row).findViewById(id).performClick();
        layout();
    }

    private void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        layout();
    }

    private File twoRecordings() throws Exception {
        LoadLpDataModelTest.recording("old.mp4", 1536, 1_000_000L, "62000");
        return LoadLpDataModelTest.recording("new.mp4", 2048, 2_000_000L, "125000");
    }

    @Test
    public void listsTheFolderNewestFirstAndAddsANewRecording() throws Exception {
        twoRecordings();
        open();
        assertEquals(2, list.getChildCount());
        assertEquals("new.mp4", text(0, R.id.it_tv_name));
        assertEquals("02:05 2.00KB", text(0, R.id.it_tv_num));
        assertEquals("01:02 1.50KB", text(1, R.id.it_tv_num));
        assertFalse(SPUtils.isFirstSyncLp(activity));
        assertEquals(2, LitePal.findAll(LpThumbnailBean.class).size());

        File recorded = LoadLpDataModelTest.recording("rec.mp4", 100, System.currentTimeMillis(), "3000");
        EventBus.getDefault().post(new EvtVideoEdit(recorded.getAbsolutePath(), false));
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        layout();
        assertEquals(3, list.getChildCount());
        assertEquals("rec.mp4", text(0, R.id.it_tv_name));
        assertEquals("00:03 100.00B", text(0, R.id.it_tv_num));
    }

    @Test
    public void emptyFolderShowsTheEmptyView() throws Exception {
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_root).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void playOpensThePlayerDeleteAsksFirstAndAGoneFileIsCleanedOnTap() throws Exception {
        File newest = twoRecordings();
        open();
        tap(0, R.id.it_iv_edit);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(newest.getAbsolutePath(), play.getStringExtra("video_lp_path"));

        tap(0, R.id.it_iv_delete);
        click(R.id.bt_cancel);
        assertTrue(newest.exists());
        assertEquals(2, list.getChildCount());
        tap(0, R.id.it_iv_delete);
        click(R.id.bt_confirm);
        assertFalse(newest.exists());
        assertEquals(1, list.getChildCount());
        assertEquals(1, LitePal.findAll(LpThumbnailBean.class).size());

        new File(LitePal.findFirst(LpThumbnailBean.class).getPath()).delete();
        tap(0, R.id.it_iv_share);
        assertEquals("[文件不存在，已清理]", dump(ShadowToast.getLatestToast().getView()));
        assertEquals(0, LitePal.findAll(LpThumbnailBean.class).size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_root).getVisibility());
    }

    @Test
    public void shareIsOpenOnceForNonVipThenLeadsToVipAndAlwaysOpenForVip() throws Exception {
        twoRecordings();
        open();
        tap(0, R.id.it_iv_share);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.share_qzone) != null);
        assertEquals(1, SPUtils.getInt(activity, "video_trial_count1", 0));
        click(R.id.btn_ok);

        tap(0, R.id.it_iv_share);
        Dialog vip = ShadowDialog.getLatestDialog();
        assertEquals("开通尊贵会员", ((TextView) vip.findViewById(R.id.dialog_title)).getText().toString());
        click(R.id.bt_confirm);
        assertEquals(VipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        LoginBean vipUser = new LoginBean();
        vipUser.setIsVip(true);
        SPUtils.put(activity, SPUtils.LOGIN_INFO, vipUser.toString());
        tap(0, R.id.it_iv_share);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.share_qzone) != null);
        assertEquals(1, SPUtils.getInt(activity, "video_trial_count1", 0));
    }
}
