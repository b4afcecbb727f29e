/*
 * Drives the app from a cold launch through AppHost to check two routes into the VIP purchase
 * screens, with StubServers answering network calls. Setup clears utilcodex preferences and
 * empties the recordings folder. It then writes one recording and stores 1 under
 * "video_trial_count1", so the works tab has one row and its share leads to the VIP dialog. Each
 * test launches the app, taps "同意" to reach MainActivity, then taps by visible text and polls with
 * runUntil. The second test also drags the VIP page up and checks view geometry against the tab
 * bar before placing an order.
 */
package com.garsatro.photomaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import apache.rio.kluas_base.utils.SPUtils;

import com.blankj.utilcode.util.SPStaticUtils;
import com.brimevex.screenrec.task.LoadLpDataModelTest;
import com.garsatro.photomaster.AppHost;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.ui.fragment.VipFragment;
import com.garsatro.stub.StubServers;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The ways the running app reaches VIP: the VIP tab of the main screen and the works tab's share gate. */
@RunWith(RobolectricTestRunner.class)
public class VipFromStartTest {
    /**
     * Started fresh in each setup and stopped after each test; the tests read placed orders from
     * its business part.
     */
    private StubServers servers;
    private AppHost host;

    @Before
    public void firstStartWithOneRecordingAndTheFreeShareUsed() throws Exception {
        // The preferences are cleared first so the trial count written below is the only stored
        // count when the app starts.
        SPStaticUtils.clear(true);
        new LoadLpDataModelTest().emptyRecordingsFolder();
        // One recording, rec.mp4 of 1024 bytes; it becomes the first row of the works tab that the
        // first test shares from.
        LoadLpDataModelTest.recording("rec.mp4", 1024, 1_000_000L, "5000");
        Context app = RuntimeEnvironment.getApplication();
        // A count of 1 matches the state after one free share: in LpVideoFragmentTest the first
        // share leaves this key at 1 and the next share opens the VIP dialog.
        SPUtils.putInt(app, "video_trial_count1", 1);
        servers = StubServers.start();
        // The servers are already running before AppHost is built and before any launch.
        host = new AppHost();
    }

    @After
    public void stop() {
        servers.stop();
    }

    /**
     * Polls up to 50 rounds of 100 ms of host time, about 5 s, and stops early once the text is on
     * screen. If it never shows, the assertion message lists every visible text. Returns whatever
     * activity is on top at that moment.
     */
    private Activity runUntil(String text) throws Exception {
        for (int i = 0; i < 50 && !host.visibleTexts().contains(text); i++) {
            host.run(100);
        }
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains(text));
        return host.top();
    }

    @Test
    public void vipTabShowsPackagesAndSendsTheUnboundUserToLoginThenShareGateOpensVipActivity() throws Exception {
        host.launch(1000);
        assertTrue(host.tap("同意"));
        // run(3000) hands back the top activity after 3 s, which must be MainActivity once the
        // agreement is accepted.
        assertEquals(MainActivity.class, host.run(3000).getClass());

        assertTrue(host.tap("VIP"));
        // The package names only appear after loading, so the test waits for one before reading
        // all texts at once.
        runUntil("季度会员");
        List<String> texts = host.visibleTexts();
        assertTrue(texts.toString(), texts.containsAll(List.of("月度会员", "年度会员", "成为会员，专享无限使用")));
        // Real time passes here, not only host time, before 立即开通 is tapped; the other test waits
        // the same 1.1 s before its pay tap.
        Thread.sleep(1100);
        assertTrue(host.tap("立即开通"));
        // A user who is not signed in is sent to LoginActivity instead of ordering, so the
        // business server must hold no orders.
        assertEquals(LoginActivity.class, host.run(300).getClass());
        assertTrue(servers.business.orders().isEmpty());
        // Finishing the login screen brings MainActivity back as the top, which the cast relies
        // on.
        host.top().finish();
        MainActivity main = (MainActivity) host.run(300);

        assertTrue(host.tap("我的作品"));
        host.run(1000);
        RecyclerView works = main.findViewById(R.id.it_rv_image);
        // The share icon is clicked through the first row's view holder because it has no text to
        // tap. With the trial already used, it opens the dialog whose 开通会员 button leads to
        // VipActivity.
        works.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.it_iv_share).performClick();
        assertTrue(host.tap("开通会员"));
        Activity vip = host.run(300);
        assertEquals(VipActivity.class, vip.getClass());
        runUntil("季度会员");
        // Reaching the VIP screen alone must not make the user VIP.
        assertFalse(SPUtils.isVip());
    }

    /** A finger drags the screen from one point straight up to another, slowly enough not to fling. */
    private static void drag(Activity a, float x, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // Ten moves at 100 ms intervals, each a tenth of the way. For example, from 900 to 100
        // each step moves 80 px. The up event comes at 2000 ms, a full second after the last move,
        // so the release adds no speed.
        for (int i = 1; i <= 10; i++) {
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** Shown whole, with a height, above the main screen's tab bar. */
    private static void assertWholeAboveTheTabBar(View view, View tabBar) {
        // Passes only if the view is visible, has a nonzero height, is not clipped (its visible
        // height equals its full height) and its bottom is at or above the bar's top in screen
        // coordinates.
        Rect shown = new Rect();
        Rect bar = new Rect();
        assertTrue(tabBar.getGlobalVisibleRect(bar));
        boolean visible = view.getGlobalVisibleRect(shown);
        assertTrue(shown + " of " + view.getHeight() + " above " + bar.top,
                visible && view.getHeight() > 0 && shown.height() == view.getHeight() && shown.bottom <= bar.top);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onTheDefaultScreenTheVipTabScrollsToTheAgreementAndPayButtonAboveTheTabBarAndOrders() throws Exception {
        host.launch(1000);
        assertTrue(host.tap("同意"));
        MainActivity main = (MainActivity) host.run(3000);
        assertTrue(host.tap("VIP"));
        runUntil("季度会员");
        // Signs in through VipActivityTest's helper so the later pay tap places an order instead
        // of opening LoginActivity as in the first test.
        VipActivityTest.signIn("vip-tab-device", true);
        View page = null;
        // Takes the view of the VipFragment attached to MainActivity; if none is attached, page
        // stays null and the findViewById calls below throw.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof VipFragment) {
                page = f.getView();
            }
        }
        View tabBar = main.findViewById(R.id.tab_indicator);
        CheckBox agree = page.findViewById(R.id.checkbox_agree);
        View pay = page.findViewById(R.id.dialog_pay);

        Rect shown = new Rect();
        page.getGlobalVisibleRect(shown);
        // Drags from just above the tab bar to just below the page's top, scrolling the page up so
        // the agreement box and pay button can come into view.
        drag(main, shown.centerX(), tabBar.getTop() - 10, shown.top + 10);
        host.run(500);
        assertWholeAboveTheTabBar(agree, tabBar);
        assertWholeAboveTheTabBar(pay, tabBar);

        // a box has no click listener, so performClick answers false once it has toggled
        host.tap("我已阅读并同意");
        assertTrue(agree.isChecked());
        Thread.sleep(1100);
        assertTrue(host.tap("立即开通"));
        // The order is placed asynchronously, so this polls up to 50 × 100 ms for it and then
        // expects exactly one order, with pay type "wx".
        for (int i = 0; i < 50 && servers.business.orders().isEmpty(); i++) {
            host.run(100);
        }
        assertEquals(1, servers.business.orders().size());
        assertEquals("wx", servers.business.orders().get(0).payType);
    }
}
