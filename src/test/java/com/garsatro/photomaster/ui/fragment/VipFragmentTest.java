/*
 * Runs the VIP fragment inside a bare AppCompatActivity against the servers StubServers starts,
 * and checks the order it sends, the gates before a payment, the pay-channel rows and the title
 * that follows the stored user. Each test sets the ad config through appConfig before open(); to
 * apply a new config the test destroys the screen and opens it again. open() waits until the
 * package list has three items. Pay taps go through tapPay, which waits out the click debounce and
 * then drains the main looper so the tap's work has run before the assertions.
 */
package com.garsatro.photomaster.ui.fragment;

import static com.garsatro.photomaster.ui.VipActivityTest.await;
import static com.garsatro.photomaster.ui.VipActivityTest.latestDialogText;
import static com.garsatro.photomaster.ui.VipActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import apache.rio.kluas_base.bean.LoginBean;
import apache.rio.kluas_base.utils.SPUtils;

import com.blankj.utilcode.util.Utils;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.bean.UserMsg;
import com.garsatro.photomaster.ui.LoginActivity;
import com.garsatro.stub.BusinessApiServer;
import com.garsatro.stub.StubServers;
import com.google.gson.Gson;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;
import com.thl.thl_advertlibrary.config.AdvertConfig;
import com.thl.thl_advertlibrary.network.bean.FreeTimeModel;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The VIP tab against the business server stand-in and the payment stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VipFragmentTest {
    /**
     * A new set is started for each test, so servers.business.orders() starts empty, as the gates
     * test relies on.
     */
    private StubServers servers;
    /**
     * Null when no screen is open, so stop() only destroys a host that is still alive.
     */
    private ActivityController<AppCompatActivity> host;
    private View root;

    @Before
    public void start() throws Exception {
        // On a device utilcode's UtilsFileProvider (manifest) runs this before the app starts.
        Utils.init(RuntimeEnvironment.getApplication());
        servers = StubServers.start();
        // Clears any config a previous test left in this static field, so the fragment sees none
        // unless the test calls appConfig.
        AdvertConfig.freeTimeModel = null;
    }

    @After
    public void stop() {
        // Lets ButterKnife's debouncer re-enable clicks (a static flag) before the next test.
        shadowOf(Looper.getMainLooper()).idle();
        AdvertConfig.freeTimeModel = null;
        // A test that destroys its own screen sets host to null, so it is not destroyed twice
        // here.
        if (host != null) {
            host.destroy();
        }
        servers.stop();
    }

    /** The app config from the ad-config server, as GetAppSet_v2 answers it. */
    private static void appConfig(String json) {
        // Gson leaves keys absent from the json at their defaults, so {"F_PayChannel":"1"} sets
        // only the channel.
        AdvertConfig.freeTimeModel = new Gson().fromJson(json, FreeTimeModel.class);
    }

    private void open() throws InterruptedException {
        // setup() takes the activity through create, start and resume before the fragment is
        // added.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new VipFragment()).commitNow();
        host.resume();
        // The window's root view, so later lookups reach every view in the fragment's layout, such
        // as tv_desc and dialog_pay.
        root = host.get().findViewById(R.id.it_lyt_recyclerView).getRootView();
        RecyclerView list = root.findViewById(R.id.it_lyt_recyclerView);
        // The packages arrive after the fragment is shown, so this polls until all three are in
        // the adapter.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
    }

    /** A tap on 立即开通 after ClickUtil's one-second debounce has passed. */
    private void tapPay() throws InterruptedException {
        // 1100 ms is 100 ms past the one-second window, so this tap is not dropped as a repeat of
        // an earlier one.
        Thread.sleep(1100);
        root.findViewById(R.id.dialog_pay).performClick();
        // Runs the work the click posted, such as starting LoginActivity, before the caller checks
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void boundUserPaysFirstPackageByAlipayOnceAndStaysNotVip() throws Exception {
        // With the flag true the pay tap gets past the login gate, as the gates test shows.
        signIn("tab-device-1", true);
        open();
        // The stored user is not VIP, so the default title shows.
        assertEquals("成为会员，专享无限使用", ((TextView) root.findViewById(R.id.tv_desc)).getText().toString());
        // Selects the ali row, which gives payType "ali" below; with no row tapped the gates test
        // sends "wx".
        root.findViewById(R.id.ali_rela).performClick();
        tapPay();
        // A second tap straight after tapPay falls inside the debounce window; the single order
        // asserted below shows that only one order went out.
        root.findViewById(R.id.dialog_pay).performClick();
        // The server reports the order unpaid, and the answer comes later, so this waits for the
        // failure dialog.
        await(() -> latestDialogText() != null);
        assertEquals(host.get().getString(R.string.pay_failed), latestDialogText());
        assertEquals(1, servers.business.orders().size());
        BusinessApiServer.Order order = servers.business.orders().get(0);
        // "1" is the config id of the package that is checked when the list opens.
        assertEquals("1", order.configId);
        assertEquals("ali", order.payType);
        assertFalse(order.paid);
        // A failed payment leaves the stored user not VIP.
        assertFalse(SPUtils.isVip());

        // Each privacy link starts the web page activity, with its address carried in the extras.
        root.findViewById(R.id.tv_user_privacy).performClick();
        Intent page = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(Fhad_WebPageActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getExtras().toString().contains("privacy-one.example"));
        // Lets the debouncer re-enable clicks, so the second link's tap is not dropped.
        shadowOf(Looper.getMainLooper()).idle();
        root.findViewById(R.id.tv_secret_privacy).performClick();
        assertTrue(shadowOf(host.get()).getNextStartedActivity().getExtras().toString().contains("privacy-two.example"));
    }

    @Test
    public void gatesRunInOrderLoginThenAgreementThenOrder() throws Exception {
        // F_PayConfirm "1" shows the agreement checkbox, which stays unchecked until later in the
        // test.
        appConfig("{\"F_PayConfirm\":\"1\"}");
        signIn("tab-device-2", false);
        open();
        // Not signed in: the tap opens LoginActivity and sends no order.
        tapPay();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());

        signIn("tab-device-2", true);
        // Signed in but the agreement is unchecked: no activity starts and no order is sent.
        tapPay();
        assertNull(shadowOf(host.get()).getNextStartedActivity());
        assertTrue(servers.business.orders().isEmpty());
        ((CheckBox) root.findViewById(R.id.checkbox_agree)).setChecked(true);
        tapPay();
        // Both gates are now passed; the order arrives later, so this polls for it.
        await(() -> servers.business.orders().size() == 1);
        assertEquals("wx", servers.business.orders().get(0).payType);
    }

    @Test
    public void payChannelConfigHidesOneRowAndConfirmZeroDropsTheAgreement() throws Exception {
        // F_PayChannel "2" keeps only the ali row and F_PayConfirm "0" hides the checkbox; below,
        // "1" keeps only the wx row.
        appConfig("{\"F_PayChannel\":\"2\",\"F_PayConfirm\":\"0\"}");
        open();
        assertEquals(View.GONE, root.findViewById(R.id.wx_rela).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.ali_rela).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.checkbox_agree).getVisibility());
        // Destroys the screen and nulls host, so open() builds a new screen that reads the new
        // config and stop() does not destroy the old one twice.
        host.destroy();
        host = null;

        appConfig("{\"F_PayChannel\":\"1\"}");
        open();
        assertEquals(View.VISIBLE, root.findViewById(R.id.wx_rela).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ali_rela).getVisibility());
    }

    @Test
    public void titleFollowsTheStoredUserVipWithExpiryThenNotVip() throws Exception {
        // stored as a test only: nothing in the app makes a user VIP without the server
        LoginBean user = new LoginBean();
        user.setIsVip(true);
        // With isVip true, the title shows this expiry date.
        user.setVipExpireDate("2030-01-01");
        SPUtils.saveUser(user);
        open();
        TextView desc = root.findViewById(R.id.tv_desc);
        assertEquals("尊贵会员：2030-01-01到期", desc.getText().toString());
        user.setIsVip(false);
        SPUtils.saveUser(user);
        // The title is checked right after post with no looper idle, so the fragment has handled
        // the event before post returns.
        EventBus.getDefault().post(new UserMsg());
        assertEquals("成为会员，专享无限使用", desc.getText().toString());
    }
}
