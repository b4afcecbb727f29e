// Parked here (not compiled) until LpHomeFragment compiles on h-rec2; move to src/test/java then.
package com.garsatro.photomaster.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brimevex.water.VideoWaterMarkAddActivity;
import com.brimevex.whole.pickvideo.VideoPickActivity;
import com.brimevex.whole.pickvideo.beans.VideoFile;
import com.brimevex.whole.record.RecorderActivity;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.bean.VipMsg;
import com.stx.xhb.xbanner.XBanner;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LpHomeFragmentTilesTest {

    private AppCompatActivity host;
    private LpHomeFragment fragment;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = new LpHomeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    private static String lastToast() {
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    private void grant(String... permissions) {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void cameraTileOpensTheRecorderOrToastsWhenDenied() {
        fragment.onItemClick(0, null);
        // Nothing granted: the request is asked, then answered "denied".
        int code = shadowOf(host).getLastRequestedPermission().requestCode;
        String[] asked = shadowOf(host).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        host.onRequestPermissionsResult(code, asked, denied);
        assertEquals("需要存储权限,请前往权限设置界面开启权限", lastToast());
        assertEquals(null, shadowOf(host).getNextStartedActivity());

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        fragment.onItemClick(0, null);
        assertEquals(RecorderActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editTileAsksStorageThenOpensThePicker() {
        grant(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        fragment.onItemClick(2, null);
        Intent pick = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoPickActivity.class.getName(), pick.getComponent().getClassName());
        assertFalse(pick.getBooleanExtra("IsNeedCamera", true));
        assertEquals(1, pick.getIntExtra("MaxNumber", 0));
        assertTrue(pick.getBooleanExtra("isNeedFolderList", false));
    }

    private Intent picked(String path, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        VideoFile file = new VideoFile();
        file.setPath(path);
        ArrayList<VideoFile> list = new ArrayList<>();
        list.add(file);
        return new Intent().putParcelableArrayListExtra("ResultPickVideo", list);
    }

    @Test
    public void pickedVideoIsCheckedForDurationBeforeTheEditorOpens() {
        fragment.onActivityResult(512, Activity.RESULT_OK, picked("/sdcard/short.mp4", 4_999));
        assertEquals("视频剪辑不能少于5秒", lastToast());
        fragment.onActivityResult(512, Activity.RESULT_OK, picked("/sdcard/long.mp4", 180_000));
        assertEquals("视频剪辑不能超过3分钟", lastToast());
        assertEquals(null, shadowOf(host).getNextStartedActivity());

        fragment.onActivityResult(512, Activity.RESULT_OK, picked("/sdcard/ok.mp4", 179_999));
        Intent editor = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoWaterMarkAddActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("/sdcard/ok.mp4", editor.getStringExtra("source_video_Path"));
    }

    public static class VipTab {
        int opened;

        @Subscribe
        public void onVipMsg(VipMsg msg) {
            opened++;
        }
    }

    @Test
    public void bannerWithoutAdRowsShowsTheLocalImageWhoseTapOpensVip() {
        XBanner banner = fragment.getView().findViewById(R.id.xhu_banner);
        banner.measure(1080, 400);
        banner.layout(0, 0, 1080, 400);
        ViewGroup pager = (ViewGroup) banner.getChildAt(0);
        RelativeLayout page = (RelativeLayout) pager.getChildAt(0);
        assertTrue(page.getChildAt(0) instanceof ImageView);

        VipTab vip = new VipTab();
        EventBus.getDefault().register(vip);
        try {
            page.performClick();
            assertEquals(1, vip.opened);
        } finally {
            EventBus.getDefault().unregister(vip);
        }
    }
}
