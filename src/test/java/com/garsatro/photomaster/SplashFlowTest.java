/*
 * Runs SplashActivity on a paused main looper from cleared preferences. The paths covered are the
 * agreement dialog, the config and ad fetches from the stub servers, the open ad and the start of
 * MainActivity. It also covers refusing, following a link and coming back, a countdown ad, a start
 * after an update and a server that never answers. The helpers alternate short sleeps with looper
 * time, because the network answers arrive on other threads.
 */
package com.garsatro.photomaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPStaticUtils;
import com.garsatro.photomaster.ui.MainActivity;
import com.garsatro.stub.StubServers;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;
import com.thl.thl_advertlibrary.config.AdvertConfig;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.network.bean.FreeTimeModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The splash job from the launcher: agreement, app settings and ad list, the open ad, the main screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SplashFlowTest {
    /**
     * This stays null in the tests that start no servers; the refusal and link tests run without
     * them.
     */
    private StubServers servers;

    @Before
    public void freshInstall() {
        // Clearing every preference makes each test start as a fresh install would.
        SPStaticUtils.clear(true);
    }

    @After
    public void stopServers() {
        if (servers != null) servers.stop();
    }

    private static Intent startedMain(SplashActivity a) {
        // peek leaves the intent in the queue, so polling sees it again. The result is null unless
        // the next started screen is MainActivity.
        Intent i = shadowOf(a).peekNextStartedActivity();
        return i != null && i.getComponent() != null
                && MainActivity.class.getName().equals(i.getComponent().getClassName()) ? i : null;
    }

    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // 600 ticks is about 6 s of both wall time and looper time.
        return waitFor(done, 600);
    }

    private static boolean waitFor(BooleanSupplier done, int ticks) throws InterruptedException {
        // Each tick sleeps 10 ms so other threads can answer, then advances the looper by 10 ms.
        // The final check is returned for the caller to assert.
        for (int i = 0; i < ticks && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return done.getAsBoolean();
    }

    private static Dialog agreementDialog() {
        // Running posted work first counts a dialog that was shown through a post; with no dialog
        // shown, this returns null.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstStartAgreeFetchesConfigAndAdsThenOpensMain() throws Exception {
        servers = StubServers.start();
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = agreementDialog();
        assertNotNull(dialog);
        String text = ((TextView) dialog.findViewById(R.id.fhad_tv_agreement)).getText().toString();
        assertTrue(text, text.contains("《用户协议》") && text.contains("《隐私政策》"));

        dialog.findViewById(R.id.btn_ok).performClick();
        // The server's open ad is a Pangle one: the stand-in SDK has no fill, so the splash goes on.
        assertTrue(waitFor(() -> startedMain(a) != null));
        assertTrue(a.isFinishing());
        assertTrue(SPStaticUtils.getBoolean("Accept_Agreement"));
        assertEquals(1, LitePal.where().count(FreeTimeModel.class));
        // One settings row and four ad rows come from the stub servers' answers, and the no-ad
        // limit they serve is 3.
        assertEquals(4, LitePal.where().count(AdvertModel.class));
        assertEquals(3, AdvertConfig.freeTimeModel.getF_NoAdTimes());
    }

    @Test
    public void laterStartShowsNoDialogAndGoesOn() throws Exception {
        servers = StubServers.start();
        SPStaticUtils.put("Accept_Agreement", true);
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With the agreement already accepted, no dialog is shown.
        assertNull(agreementDialog());
        assertTrue(waitFor(() -> startedMain(a) != null));
        assertEquals(4, LitePal.where().count(AdvertModel.class));
    }

    @Test
    public void refusingTwiceClosesTheSplash() {
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The first refusal opens a second dialog, whose cancel button has a different id.
        agreementDialog().findViewById(R.id.btn_cancel).performClick();
        Dialog second = agreementDialog();
        second.findViewById(R.id.tv_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertNull(startedMain(a));
        assertFalse(SPStaticUtils.getBoolean("Accept_Agreement"));
    }

    /** A link opens its page; the splash waits while the page is open (here: ad server unreachable, no ad). */
    @Test
    public void agreementLinkOpensPageAndHoldsSplash() throws Exception {
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity a = c.get();
        Dialog dialog = agreementDialog();
        TextView tv = dialog.findViewById(R.id.fhad_tv_agreement);
        ClickableSpan[] spans = ((Spanned) tv.getText()).getSpans(0, tv.getText().length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        // The second span is the privacy link.
        spans[1].onClick(tv);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Fhad_WebPageActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.vendor.example/privacy-lupin.html", web.getStringExtra(Fhad_WebPageActivity.EXTRA_URL));

        dialog.findViewById(R.id.btn_ok).performClick();
        // This only lets about 1.5 s pass; the splash must not go on while the page is open.
        waitFor(() -> false, 150);
        assertNull(startedMain(a));
        // Pausing and resuming stands for the return from the page, and only then does the splash
        // continue.
        c.pause().resume();
        assertTrue(waitFor(() -> startedMain(a) != null));
    }

    @Test
    public void selfRenderedOpenAdShowsCountdownThenGoesOn() throws Exception {
        servers = StubServers.start();
        // The first served ad is edited into type 1 with an image address, so the splash renders
        // it itself.
        JsonObject open = servers.ads.adverts("com.michurou.screenrec").get(0).getAsJsonObject();
        open.addProperty("advert_type", 1);
        open.addProperty("advert_param_0", "http://ads.example:8080/img/open.png");
        SPStaticUtils.put("Accept_Agreement", true);
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewGroup content = a.findViewById(R.id.rl_content);
        // The first child of rl_content becomes an ImageView once the ad is drawn, and the second
        // child is the skip button.
        assertTrue(waitFor(() -> content.getChildAt(0) instanceof ImageView));
        Button skip = (Button) content.getChildAt(1);
        assertEquals(View.VISIBLE, skip.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // After 1.1 s the countdown may read 3s or 4s, depending on where the tick falls.
        assertTrue(skip.getText().toString(), skip.getText().toString().matches("[34]s"));
        assertNull(startedMain(a));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotNull(startedMain(a));
    }

    /** After an update with ads cached the splash shows its open ad once, though the user leaves it
     *  and comes back before the new ad list arrives. */
    @Test
    public void firstStartAfterUpdateShowsTheOpenAdOnce() throws Exception {
        servers = StubServers.start();
        JsonObject open = servers.ads.adverts("com.michurou.screenrec").get(0).getAsJsonObject();
        open.addProperty("advert_type", 1);
        open.addProperty("advert_param_0", "http://ads.example:8080/img/open.png");
        // Saving the same ad in the local database gives the start a cached open ad before any
        // fetch.
        new Gson().fromJson(open, AdvertModel.class).save();
        SPStaticUtils.put("Accept_Agreement", true);
        SPStaticUtils.put("last_app_version_code", 2024052031);
        ActivityController<SplashActivity> c;
        // The ad server answers only once the user is back on the splash.
        synchronized (servers.ads) {
            c = Robolectric.buildActivity(SplashActivity.class).setup();
            c.pause().stop().restart().resume();
        }
        // Up to 1000 ticks, about 10 s, is allowed for this start.
        assertTrue(waitFor(() -> startedMain(c.get()) != null, 1000));
        // A load count of 1 means the open ad was shown once, not again after the resume.
        assertEquals(1, SPStaticUtils.getInt("adv_load_count"));
    }

    /** The ad server accepts but never answers: the 5 s timeout lets the splash go on. */
    @Test
    public void configFetchTimesOutAfterFiveSeconds() throws Exception {
        // Port 0 picks a free port, and the host comes from the stub.host property or loopback.
        // The socket accepts a connection but never writes to it.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName(System.getProperty("stub.host", "127.0.0.1")))) {
            AdvertConfig.GENERAL_HOST_BUSS = "http://" + silent.getInetAddress().getHostAddress() + ":" + silent.getLocalPort();
            SPStaticUtils.put("Accept_Agreement", true);
            SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // accept blocks until the splash connects, which proves the request was sent.
            Socket client = silent.accept();
            // At 4.5 s of looper time the splash is still waiting; after one more second the
            // timeout lets it start MainActivity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
            assertNull(startedMain(a));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertTrue(waitFor(() -> startedMain(a) != null));
            client.close();
        }
    }
}
