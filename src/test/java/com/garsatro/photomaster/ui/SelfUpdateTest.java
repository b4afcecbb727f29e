/*
 * Drives the self-update decision through AppHost against the update server from StubServers,
 * changing the release record between starts to pick each case. Every test gets a new host,
 * cleared shared preferences and freshly started servers, which are stopped afterwards. startMain
 * stores the accepted-agreement flag and starts MainActivity. Results are read from the top
 * activity, the visible texts and the latest dialog. waitFor polls because the update answer
 * arrives later than the start.
 */
package com.garsatro.photomaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import apache.rio.kluas_update.ui.DownloadActivity;

import com.blankj.utilcode.util.SPStaticUtils;
import com.garsatro.photomaster.AppHost;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.SplashActivity;
import com.garsatro.stub.StubServers;
import com.garsatro.stub.UpdateServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The self-update decision at start-up (MainActivity) and from 我的 → 检查更新 (MineFragment). */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {
    /** The installed version code (RootApp). */
    private static final int INSTALLED = 2024052038;
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServers servers;
    /**
     * The release record the server serves for the app package; tests set isUpdate, isOut and
     * versionCode on it before the start or click that checks for updates.
     */
    private UpdateServer.Release release;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Clears stored preferences so no flag from an earlier test carries over; true asks for a
        // synchronous commit.
        SPStaticUtils.clear(true);
        servers = StubServers.start();
        release = servers.update.release("com.michurou.screenrec");
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** Starts the main screen as the splash does for a user who has accepted the agreement. */
    private MainActivity startMain() throws Exception {
        // Stored before the start so the flag is already there when MainActivity is created.
        SPStaticUtils.put("Accept_Agreement", true);
        MainActivity main = (MainActivity) host.start(new Intent(app, MainActivity.class));
        host.run(300);
        return main;
    }

    /**
     * At most 50 rounds of host.run(100), checking before each round; the last check is returned
     * so the caller asserts on it.
     */
    private boolean waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            host.run(100);
        }
        return done.getAsBoolean();
    }

    /**
     * Substring match, so a text that is part of a longer label still counts.
     */
    private boolean shows(String text) {
        return host.visibleTexts().stream().anyMatch(t -> t.contains(text));
    }

    @Test
    public void fromTheLauncherANewerVersionAsksAndUpdateNowOpensTheDownload() throws Exception {
        // the stand-in's release is newer than the installed one and asks (isUpdate "0")
        assertEquals(SplashActivity.class, host.launch(1000).getClass());
        // Tapping the splash's agreement button leads on to MainActivity, which then shows the
        // update dialog.
        assertTrue(host.tap("同意"));
        assertTrue(waitFor(() -> host.top() instanceof MainActivity && shows("立即更新")));
        assertTrue(shows("版本更新") && shows("录屏更稳定") && shows("稍后更新"));

        assertTrue(host.tap("立即更新"));
        // host.run returns the activity then on top, here the screen opened by the update button.
        Activity top = host.run(300);
        assertEquals(DownloadActivity.class, top.getClass());
        // The download screen shows the release's version name.
        assertEquals("8.31.140", ((TextView) top.findViewById(R.id.it_verison)).getText().toString());
    }

    @Test
    public void onlyAStrictlyNewerVersionNotOutActsAndIsUpdateOneDownloadsAtOnce() throws Exception {
        // With isUpdate "1", a release that isOut "1" or has versionCode equal to INSTALLED must
        // leave MainActivity on top with no dialog.
        release.isUpdate = "1";
        release.isOut = "1";
        startMain();
        host.run(2000);
        release.isOut = "0";
        release.versionCode = INSTALLED;
        startMain();
        host.run(2000);
        assertTrue(host.top() instanceof MainActivity);
        assertNull(ShadowDialog.getLatestDialog());

        // INSTALLED + 1 is the smallest strictly newer code; with isUpdate "1" the download screen
        // opens directly, without a dialog.
        release.versionCode = INSTALLED + 1;
        startMain();
        assertTrue(waitFor(() -> host.top() instanceof DownloadActivity));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void updateLaterClosesAndMarketUpdateOpensTheFirstInstalledMarket() throws Exception {
        startMain();
        assertTrue(waitFor(() -> shows("稍后更新")));
        // Kept so the test can check that this same dialog closes after the tap.
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(host.tap("稍后更新"));
        host.run(300);
        assertFalse(asked.isShowing());
        assertTrue(host.top() instanceof MainActivity);

        // Registers a package with the shadow package manager so it is seen as installed when the
        // app looks for a market.
        PackageInfo market = new PackageInfo();
        market.packageName = "com.huawei.appmarket";
        shadowOf(app.getPackageManager()).installPackage(market);
        // isUpdate "2" makes the update button open the installed market instead of the download
        // screen.
        release.isUpdate = "2";
        startMain();
        assertTrue(waitFor(() -> shows("立即更新")));
        assertTrue(host.tap("立即更新"));
        // The market Intent is recorded on the application's shadow, not on an activity's.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("com.huawei.appmarket", open.getPackage());
        assertEquals("market://details?id=com.michurou.screenrec", open.getDataString());
    }

    @Test
    public void checkUpdateInMineSaysLatestOrOffersTheNewerVersion() throws Exception {
        // An equal version code makes the check from the Mine tab report the app as up to date.
        release.versionCode = INSTALLED;
        MainActivity main = startMain();
        assertTrue(host.tap("我的"));
        host.run(300);
        // The click goes straight to the menu view found through the main activity, after the Mine
        // tab was shown.
        main.findViewById(R.id.menu_updata).performClick();
        assertTrue(waitFor(() -> shows("已是最新版本")));
        assertTrue(host.tap("好的"));

        // Raising the code without restarting shows that the second click checks again and now
        // offers the update.
        release.versionCode = INSTALLED + 1;
        main.findViewById(R.id.menu_updata).performClick();
        assertTrue(waitFor(() -> shows("立即更新")));
        assertTrue(host.tap("立即更新"));
        assertTrue(waitFor(() -> host.top() instanceof DownloadActivity));
    }
}
