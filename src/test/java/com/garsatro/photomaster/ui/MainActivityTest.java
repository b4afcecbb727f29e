/*
 * Exercises MainActivity inside an AppHost, with the stub servers started before and stopped after
 * each test. The tests cover the four tabs and their selected styling, and confirm that taps
 * change pages while a horizontal swipe does not. They check that a VipMsg or EvtScreenStop posted
 * on the default EventBus moves the pager, and that the isvideo extra opens tab 1. They also cover
 * the back-press paths for VIP and non-VIP users, with and without a quit advert row, and the
 * dialog shown when no network is active.
 */
package com.garsatro.photomaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import apache.rio.kluas_base.bean.LoginBean;
import apache.rio.kluas_base.utils.SPUtils;

import com.brimevex.screenrec.evt.EvtScreenStop;
import com.garsatro.photomaster.AppHost;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.bean.VipMsg;
import com.garsatro.photomaster.widget.tab.view.indicator.FixedIndicatorView;
import com.garsatro.photomaster.widget.tab.view.viewpager.SViewPager;
import com.garsatro.stub.StubServers;
import com.meltenix.imagepicker.utils.PathUtils;
import com.thl.thl_advertlibrary.network.ApiUtils;
import com.thl.thl_advertlibrary.utils.AdvertUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServers servers;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        host = new AppHost();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private MainActivity open(Intent intent) throws Exception {
        host.start(intent);
        // host.start only launches the activity; running 300 ms lets creation and start-up work
        // finish, and the activity then on top is returned as a MainActivity.
        return (MainActivity) host.run(300);
    }

    private MainActivity open() throws Exception {
        return open(new Intent(app, MainActivity.class));
    }

    @Test
    public void fourTabsEachOpensItsPageAndSwipingDoesNot() throws Exception {
        MainActivity main = open();
        FixedIndicatorView tabs = main.findViewById(R.id.tab_indicator);
        SViewPager pager = main.findViewById(R.id.tab_viewPager);
        String[] names = {"录屏", "我的作品", "VIP", "我的"};
        assertEquals(4, tabs.getChildCount());
        for (int i = 0; i < 4; i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            assertEquals(names[i], tab.getText().toString());
            assertNotNull(tab.getCompoundDrawables()[1]);
            assertEquals(i == 0, tab.isSelected());
            // Only the selected first tab uses the grey #6F6F6F text; every other tab is black.
            assertEquals(i == 0 ? Color.parseColor("#6F6F6F") : Color.BLACK, tab.getCurrentTextColor());
        }
        // The order 2, 3, 1, 0 reaches each tab from a different one and ends back on page 0,
        // where the swipe check starts.
        for (int i : new int[]{2, 3, 1, 0}) {
            tabs.getChildAt(i).performClick();
            host.run(50);
            assertEquals(i, pager.getCurrentItem());
            assertTrue(tabs.getChildAt(i).isSelected());
            assertTrue(main.getSupportFragmentManager().getFragments().size() >= 1);
        }
        long t = SystemClock.uptimeMillis();
        // A leftward drag from x 300 to x 20 over 100 ms at the same y; the pager staying on page
        // 0 shows that swiping does not change pages.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, 200, 0));
        host.run(50);
        assertEquals(0, pager.getCurrentItem());
        // the record folders were made at start-up
        assertTrue(new File(PathUtils.PATH_RECORD_VIDEO).isDirectory());
        assertTrue(new File(PathUtils.PATH_RECORD_VIDEO_CACHE).isDirectory());
    }

    @Test
    public void vipMessageScreenStopAndVideoExtraOpenTheirTabs() throws Exception {
        MainActivity main = open();
        SViewPager pager = main.findViewById(R.id.tab_viewPager);
        EventBus.getDefault().post(new VipMsg());
        host.run(50);
        // VipMsg selects index 2, the VIP tab.
        assertEquals(2, pager.getCurrentItem());
        EventBus.getDefault().post(new EvtScreenStop("/sdcard/x.mp4"));
        host.run(50);
        // EvtScreenStop moves to tab 1 only after a delay: the pager is still on 2 after 50 ms and
        // on 1 after 750 ms in total.
        assertEquals(2, pager.getCurrentItem());
        host.run(700);
        assertEquals(1, pager.getCurrentItem());

        MainActivity video = open(new Intent(app, MainActivity.class).putExtra("isvideo", true));
        assertEquals(1, ((SViewPager) video.findViewById(R.id.tab_viewPager)).getCurrentItem());
    }

    private void assertDoublePressExit(MainActivity main) throws Exception {
        main.onBackPressed();
        assertEquals("请再次点击退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backOfVipIsDoublePressExit() throws Exception {
        // a quit advert row is there, but a VIP never gets it
        fetchAdvertRows();
        MainActivity main = open();
        // stored after start-up, as the tabs store the stand-in server's answer (never VIP)
        LoginBean vip = SPUtils.getUser();
        vip.setIsVip(true);
        SPUtils.saveUser(vip);
        assertDoublePressExit(main);
    }

    @Test
    public void backOfNonVipWithoutQuitAdvertIsDoublePressExit() throws Exception {
        assertDoublePressExit(open());
    }

    @Test
    public void backOfNonVipShowsTheQuitAdvertAndExitsWhenItEnds() throws Exception {
        fetchAdvertRows();
        MainActivity main = open();
        main.onBackPressed();
        host.run(200);
        assertTrue(main.isFinishing());
        // A null latest toast means the double-press hint never appeared; 200 ms of run time is
        // enough for the quit advert to end and finish the screen.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineStartShowsTheNetworkDialogWhoseButtonClosesTheScreen() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the start behave as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = open();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_button).performClick();
        assertTrue(main.isFinishing());
    }

    /** The ad rows of the ad-config stand-in, stored the way the splash stores them. */
    private void fetchAdvertRows() throws Exception {
        // A one-element array lets the lambda set the flag, since a captured local must be
        // effectively final.
        boolean[] done = {false};
        // The success callback is a Kotlin function, so the lambda returns Unit; the failure
        // callback turns any error code into a test failure.
        new ApiUtils().fetchConfigAdvertList(() -> {
            done[0] = true;
            return kotlin.Unit.INSTANCE;
        }, code -> {
            throw new AssertionError("ad list: " + code);
        });
        // Runs the host 20 ms at a time, at most 200 times (about 4 s), until the list arrives; a
        // quitmulti row must then be stored.
        for (int i = 0; i < 200 && !done[0]; i++) {
            host.run(20);
        }
        assertNotNull(AdvertUtils.searchFirstAdvertByLocation("quitmulti"));
    }
}
