/*
 * Checks the home tab's feature tiles and banner by starting the app as a user does and working on
 * MainActivity's views. startTheApp runs inside each test rather than in setup, because the last
 * test must add banner ad rows to the servers before the app starts. Tiles are tapped by title
 * through tapTile. Permission answers and activity results are fed back through Robolectric
 * shadows, and toasts are read with toastText after idling the main looper. The banner is checked
 * both with no ad rows, where a local image switches tabs, and with two rows, whose tap opens a
 * web page and sends status reports to the ad server.
 */
package com.garsatro.photomaster.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPStaticUtils;
import com.brimevex.water.VideoWaterMarkAddActivity;
import com.brimevex.whole.pickvideo.VideoPickActivity;
import com.brimevex.whole.pickvideo.beans.VideoFile;
import com.brimevex.whole.record.RecorderActivity;
import com.garsatro.photomaster.AppHost;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.ui.MainActivity;
import com.garsatro.photomaster.widget.tab.view.viewpager.SViewPager;
import com.garsatro.stub.StubServers;
import com.google.gson.JsonParser;
import com.stx.xhb.xbanner.XBanner;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;
import com.thl.thl_advertlibrary.network.bean.FreeTimeModel;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The 录屏 tab's tiles and banner, reached as a user does: launcher, splash, 同意, main screen. */
@RunWith(RobolectricTestRunner.class)
public class LpHomeFragmentTilesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServers servers;
    private AppHost host;
    private MainActivity main;

    @Before
    public void startServers() throws Exception {
        // Clearing utilcodex preferences makes the agreement prompt appear again, which
        // startTheApp waits for.
        SPStaticUtils.clear(true);
        servers = StubServers.start();
    }

    private void startTheApp() throws Exception {
        // Launches and waits up to 5 s of host time for 同意, taps it, then runs 5 s to reach
        // MainActivity. It then waits up to 5 s more until LitePal holds a FreeTimeModel row, and
        // fails if none arrives.
        host = new AppHost();
        host.launch(500);
        for (int i = 0; i < 50 && !host.visibleTexts().contains("同意"); i++) {
            host.run(100);
        }
        // On failure the message shows the top activity and the visible texts.
        assertTrue(host.top() + " " + host.visibleTexts(), host.tap("同意"));
        main = (MainActivity) host.run(5000);
        // the app settings the tiles read, as stored by the splash's fetch (slower on a cold JVM)
        for (int i = 0; i < 50 && LitePal.findFirst(FreeTimeModel.class) == null; i++) {
            host.run(100);
        }
        assertNotNull(LitePal.findFirst(FreeTimeModel.class));
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** utilcodex's ToastUtils shows its own view, posted to the main looper. */
    private static String toastText() {
        // The main looper is idled first so a toast posted by ToastUtils is actually shown.
        // Returns null when there is no toast, otherwise the text of its android.R.id.message
        // view.
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    private void tapTile(String name) {
        RecyclerView tiles = main.findViewById(R.id.ll_home_recyclerView_home);
        // Only children attached to the RecyclerView are scanned, so a tile scrolled out of view
        // is not found and the AssertionError names it; the first tile with a matching title wins.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View item = tiles.getChildAt(i);
            if (name.contentEquals(((TextView) item.findViewById(R.id.tv_title)).getText())) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    @Test
    public void cameraTileToastsWhenDeniedAndOpensTheRecorderWhenGranted() throws Exception {
        startTheApp();
        tapTile("视频拍摄");
        // Every requested permission is answered DENIED under the request code the activity used,
        // as the system would deliver it.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, asked, denied);
        assertEquals("需要存储权限,请前往权限设置界面开启权限", toastText());
        assertEquals(MainActivity.class, host.run(50).getClass());

        // With all four permissions granted beforehand, the second tap asks for nothing and goes
        // straight to RecorderActivity.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        tapTile("视频拍摄");
        assertEquals(RecorderActivity.class, host.run(100).getClass());
    }

    /** Taps 视频编辑 and answers the picker it opens with one video of the given length. */
    private Intent pickThroughTheTile(String path, int durationMs) {
        tapTile("视频编辑");
        // The tile starts the picker for a result, and this keeps that intent so the result can be
        // delivered against it.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // the picker's answer stands for its run (VideoPickActivityTest runs it on the stand-in store)
        shadowOf(app).getNextStartedActivity();
        // Registers the duration the shadow MediaPlayer reports for this path; the toasts below
        // change with it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        VideoFile file = new VideoFile();
        file.setPath(path);
        ArrayList<VideoFile> list = new ArrayList<>();
        list.add(file);
        // Delivers RESULT_OK with a one-item VideoFile list under the ResultPickVideo key.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("ResultPickVideo", list));
        return pick;
    }

    @Test
    public void editTileOpensThePickerAndTheCheckedVideoOpensTheEditor() throws Exception {
        startTheApp();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        Intent pick = pickThroughTheTile("/sdcard/short.mp4", 4_999);
        assertEquals(VideoPickActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is asked for no camera, at most one item and a folder list.
        assertFalse(pick.getBooleanExtra("IsNeedCamera", true));
        assertEquals(1, pick.getIntExtra("MaxNumber", 0));
        assertTrue(pick.getBooleanExtra("isNeedFolderList", false));
        // 4_999 ms is 1 ms under 5 s and draws the too-short toast.
        assertEquals("视频剪辑不能少于5秒", toastText());

        pickThroughTheTile("/sdcard/long.mp4", 180_000);
        // Exactly 180_000 ms, 3 minutes, is already rejected, while 179_999 below passes, so the
        // upper limit excludes 3 minutes itself.
        assertEquals("视频剪辑不能超过3分钟", toastText());

        pickThroughTheTile("/sdcard/ok.mp4", 179_999);
        Activity editor = host.run(100);
        assertEquals(VideoWaterMarkAddActivity.class, editor.getClass());
        // The editor receives the picked path unchanged.
        assertEquals("/sdcard/ok.mp4", editor.getIntent().getStringExtra(VideoWaterMarkAddActivity.KSourceVideoPath));
    }

    @Test
    public void bannerWithoutAdRowsShowsTheLocalImageWhoseTapOpensVip() throws Exception {
        startTheApp();
        XBanner banner = main.findViewById(R.id.xhu_banner);
        // XBanner's first child is its pager, and the pager's first child is the shown page, whose
        // first child must be the image.
        ViewGroup pager = (ViewGroup) banner.getChildAt(0);
        RelativeLayout page = (RelativeLayout) pager.getChildAt(0);
        assertTrue(page.getChildAt(0) instanceof ImageView);
        page.performClick();
        host.run(50);
        // With no ad rows, tapping the local image switches the main pager to index 2 instead of
        // starting an activity.
        assertEquals(2, ((SViewPager) main.findViewById(R.id.tab_viewPager)).getCurrentItem());
    }

    @Test
    public void bannerPagesTheBannerAdRowsAndHelpToasts() throws Exception {
        // Two banner rows, ids 105 and 106, are added under the ad server's package key before the
        // app starts. advert_param_1 is the page opened on tap, as the b105 check below shows.
        for (String id : new String[] {"105", "106"}) {
            servers.ads.adverts("com.michurou.screenrec").add(JsonParser.parseString("{\"advert_id\": \"" + id
                    + "\", \"advert_type\": 1, \"advert_location\": \"banner\", \"advert_title\": \"横幅\","
                    + " \"advert_param_0\": \"http://service.example/b" + id + ".png\","
                    + " \"advert_param_1\": \"https://www.vendor.example/b" + id + "\"}"));
        }
        startTheApp();
        ViewPager pager = (ViewPager) ((XBanner) main.findViewById(R.id.xhu_banner)).getChildAt(0);
        // One banner page per ad row.
        assertEquals(2, pager.getAdapter().getCount());
        RelativeLayout page = (RelativeLayout) pager.getChildAt(0);
        assertTrue(page.getChildAt(0) instanceof ImageView);
        page.performClick();
        Activity web = host.run(100);
        assertEquals(Fhad_WebPageActivity.class, web.getClass());
        // The first page is row 105, and its advert_param_1 URL is handed to the web page
        // activity.
        assertEquals("https://www.vendor.example/b105", web.getIntent().getStringExtra(Fhad_WebPageActivity.EXTRA_URL));
        // the row's show and click reach the ad server as status reports (1 shown, 2 clicked)
        for (int i = 0; i < 50 && !servers.ads.reports().toString().contains("\"105\",\"F_Work\":\"2\""); i++) {
            host.run(100);
        }
        String reports = servers.ads.reports().toString();
        assertTrue(reports, reports.contains("\"F_InfoId\":\"105\",\"F_Work\":\"1\""));
        assertTrue(reports, reports.contains("\"F_InfoId\":\"105\",\"F_Work\":\"2\""));

        // The web page is finished and the host is run so MainActivity is back on top before the
        // help button is tapped.
        web.finish();
        host.run(50);
        main.findViewById(R.id.ll_home_help).performClick();
        assertEquals("帮助功能抓紧开发中", toastText());
    }
}
