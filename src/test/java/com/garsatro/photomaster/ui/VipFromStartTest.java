package com.garsatro.photomaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import apache.rio.kluas_base.utils.SPUtils;

import com.blankj.utilcode.util.SPStaticUtils;
import com.brimevex.screenrec.task.LoadLpDataModelTest;
import com.garsatro.photomaster.AppHost;
import com.garsatro.photomaster.R;
import com.garsatro.stub.StubServers;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ways the running app reaches VIP: the VIP tab of the main screen and the works tab's share gate. */
@RunWith(RobolectricTestRunner.class)
public class VipFromStartTest {
    private StubServers servers;
    private AppHost host;

    @Before
    public void firstStartWithOneRecordingAndTheFreeShareUsed() throws Exception {
        SPStaticUtils.clear(true);
        new LoadLpDataModelTest().emptyRecordingsFolder();
        LoadLpDataModelTest.recording("rec.mp4", 1024, 1_000_000L, "5000");
        Context app = RuntimeEnvironment.getApplication();
        SPUtils.putInt(app, "video_trial_count1", 1);
        servers = StubServers.start();
        host = new AppHost();
    }

    @After
    public void stop() {
        servers.stop();
    }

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
        assertEquals(MainActivity.class, host.run(3000).getClass());

        assertTrue(host.tap("VIP"));
        runUntil("季度会员");
        List<String> texts = host.visibleTexts();
        assertTrue(texts.toString(), texts.containsAll(List.of("月度会员", "年度会员", "成为会员，专享无限使用")));
        Thread.sleep(1100);
        assertTrue(host.tap("立即开通"));
        assertEquals(LoginActivity.class, host.run(300).getClass());
        assertTrue(servers.business.orders().isEmpty());
        host.top().finish();
        MainActivity main = (MainActivity) host.run(300);

        assertTrue(host.tap("我的作品"));
        host.run(1000);
        RecyclerView works = main.findViewById(R.id.it_rv_image);
        works.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.it_iv_share).performClick();
        assertTrue(host.tap("开通会员"));
        Activity vip = host.run(300);
        assertEquals(VipActivity.class, vip.getClass());
        runUntil("季度会员");
        assertFalse(SPUtils.isVip());
    }
}
