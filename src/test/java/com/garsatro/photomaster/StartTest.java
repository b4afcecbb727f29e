/*
 * Checks a first launch from start to finish. With the stub servers running, the launcher start
 * must show SplashActivity offering 同意. Tapping it must lead to MainActivity with all four tab
 * labels once the host has run.
 */
package com.garsatro.photomaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.blankj.utilcode.util.SPStaticUtils;
import com.garsatro.photomaster.ui.MainActivity;
import com.garsatro.stub.StubServers;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void firstStart() {
        // utilcodex keeps its SharedPreferences in a static across the tests of one run; a first
        // start has none (no agreement accepted yet)
        SPStaticUtils.clear(true);
    }

    /**
     * The servers are stopped in finally, so a failed assertion does not leave them running into
     * the next test of the run.
     */
    @Test
    public void launcherShowsTheSplashAndAgreeingLeadsToTheFourTabs() throws Exception {
        StubServers servers = StubServers.start();
        try {
            AppHost host = new AppHost();
            Activity top = host.launch(1000);
            assertEquals(SplashActivity.class, top.getClass());
            assertTrue(host.visibleTexts().contains("同意"));

            assertTrue(host.tap("同意"));
            // Five seconds of run time give the start after the agreement room to reach
            // MainActivity; run returns whatever activity is on top then.
            top = host.run(5000);
            assertEquals(MainActivity.class, top.getClass());
            List<String> texts = host.visibleTexts();
            assertTrue(texts.toString(), texts.containsAll(List.of("录屏", "我的作品", "VIP", "我的")));
        } finally {
            servers.stop();
        }
    }
}
