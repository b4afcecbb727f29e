/*
 * Exercises VipActivity's purchase flow against the business server started by StubServers. signIn
 * logs in through the app's own RequestMethod calls and stores the result in SPUtils. open builds
 * the screen and waits for its three-row package list. pay picks a row and a channel, presses pay,
 * and waits until the server holds the expected number of orders and a dialog is showing. Every
 * wait idles the main looper so network callbacks run, and dialog text is read through
 * latestDialogText.
 */
package com.garsatro.photomaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apache.rio.kluas_base.base.App;
import apache.rio.kluas_base.bean.LoginBean;
import apache.rio.kluas_base.bean.request.Req_login;
import apache.rio.kluas_base.bean.response.Res_UserInfo;
import apache.rio.kluas_base.bean.response.Res_login;
import apache.rio.kluas_base.utils.SPUtils;
import apache.rio.kluas_third.alipay.event.AliPayEvent;

import com.blankj.utilcode.util.Utils;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.bean.BaseEntity;
import com.garsatro.photomaster.net.http.RequestMethod;
import com.garsatro.photomaster.net.retrofit.BaseObserver;
import com.garsatro.photomaster.widget.recyclerview.adpter.AbsRecycleAdapter;
import com.garsatro.stub.BusinessApiServer;
import com.garsatro.stub.StubServers;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** VipActivity against the business server stand-in and the payment stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VipActivityTest {
    private StubServers servers;
    /**
     * Set by open so tearDown can destroy the screen a test built.
     */
    private ActivityController<VipActivity> controller;

    @Before
    public void start() throws Exception {
        // On a device utilcode's UtilsFileProvider (manifest) runs this before the app starts.
        Utils.init(RuntimeEnvironment.getApplication());
        servers = StubServers.start();
    }

    @After
    public void stop() {
        // Lets ButterKnife's debouncer re-enable clicks (a static flag) before the next test.
        shadowOf(Looper.getMainLooper()).idle();
        // Stays null when a test fails before open.
        if (controller != null) {
            controller.destroy();
        }
        servers.stop();
    }

    /**
     * Up to 500 rounds of a 10 ms sleep followed by a main-looper idle, so about 5 seconds. The
     * final assertion fails with "timed out".
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Device login, then (if asked) a mobile bind, stored the way MineFragment/LoginActivity store them. */
    public static void signIn(String deviceId, boolean bind) throws InterruptedException {
        // A one-element array, so the anonymous observers can set a flag that the lambda passed to
        // await reads.
        boolean[] done = {false};
        RequestMethod.Login(deviceId, new BaseObserver<BaseEntity<Res_login>>() {
            @Override public void onNext(BaseEntity<Res_login> e) {
                LoginBean bean = new LoginBean();
                bean.updateLogin(e.getData());
                // The login is stored as the bean's string under LOGIN_INFO, the same record
                // SPUtils.getUser reads back below.
                SPUtils.put(App.mContext, SPUtils.LOGIN_INFO, bean.toString());
                done[0] = true;
            }
        });
        await(() -> done[0]);
        if (!bind) {
            return;
        }
        // Reset so the second wait waits for the bind, not the login.
        done[0] = false;
        Req_login req = new Req_login();
        req.setCode("mobile");
        req.setMobile("13800000016");
        RequestMethod.BindUser(req, new BaseObserver<BaseEntity<Res_UserInfo>>() {
            @Override public void onNext(BaseEntity<Res_UserInfo> e) {
                // Reads back the stored login and adds the user info to it, so the stored record
                // holds both.
                LoginBean bean = SPUtils.getUser();
                bean.updateUserInfo(e.getData());
                SPUtils.put(App.mContext, SPUtils.LOGIN_INFO, bean.toString());
                done[0] = true;
            }
        });
        await(() -> done[0]);
        // The bind must show as stored before a test relies on a bound user.
        assertTrue(SPUtils.isBindUser());
    }

    public static String latestDialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when there is no dialog or it is no longer showing; otherwise the text of its
        // dialog_content view.
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.dialog_content)).getText().toString();
    }

    private VipActivity open() throws InterruptedException {
        controller = Robolectric.buildActivity(VipActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.it_lyt_recyclerView);
        // Waits for exactly three rows with the holder at position 2 laid out, because pay clicks
        // rows through their view holders.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3
                && list.findViewHolderForAdapterPosition(2) != null);
        return controller.get();
    }

    /**
     * orders is the total the server should hold after this call, counting earlier calls. pos is
     * the list row, and channelRow is the id of the channel's row view.
     */
    private void pay(VipActivity a, int pos, int channelRow, int orders) throws InterruptedException {
        RecyclerView list = a.findViewById(R.id.it_lyt_recyclerView);
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        a.findViewById(channelRow).performClick();
        a.findViewById(R.id.dialog_pay).performClick();
        // Waits for both the new order and the result dialog, since the dialog can come before or
        // after the order is recorded.
        await(() -> servers.business.orders().size() == orders && latestDialogText() != null);
        assertEquals(a.getString(R.string.pay_failed), latestDialogText());
        // Dismissed so the next pay waits for a new dialog and does not read this one.
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void boundUserOrdersChosenPackageOnEitherChannelAndStaysNotVipWhenUnpaid() throws Exception {
        signIn("vip-device-1", true);
        VipActivity a = open();
        RecyclerView list = a.findViewById(R.id.it_lyt_recyclerView);
        // Row 0 is preselected when the screen opens.
        assertEquals(0, ((AbsRecycleAdapter<?>) list.getAdapter()).getCheckedItemPosition());
        assertEquals("成为会员，专享无限使用", ((TextView) a.findViewById(R.id.tv_desc)).getText().toString());

        // Row 1 on the ali channel creates the first order, with configId "2"; row 2 on wx creates
        // the second, with configId "3".
        pay(a, 1, R.id.ali_rela, 1);
        CheckBox wx = a.findViewById(R.id.wechat_pay_checked);
        CheckBox ali = a.findViewById(R.id.aliapy_checked);
        // Only the checkbox of the channel just used is checked.
        assertTrue(ali.isChecked());
        assertFalse(wx.isChecked());
        pay(a, 2, R.id.wx_rela, 2);
        assertTrue(wx.isChecked());
        assertFalse(ali.isChecked());

        List<BusinessApiServer.Order> orders = servers.business.orders();
        assertEquals("2", orders.get(0).configId);
        assertEquals("ali", orders.get(0).payType);
        assertEquals("3", orders.get(1).configId);
        assertEquals("wx", orders.get(1).payType);
        // Neither order was paid, so VIP stays off and the description keeps its non-member text.
        assertFalse(orders.get(0).paid || orders.get(1).paid);
        assertFalse(SPUtils.isVip());
        assertEquals("成为会员，专享无限使用", ((TextView) a.findViewById(R.id.tv_desc)).getText().toString());
    }

    @Test
    public void unboundUserIsSentToLoginWithoutAnOrder() throws Exception {
        signIn("vip-device-2", false);
        VipActivity a = open();
        // Pressing pay without a bound account shows a dialog asking the user to bind, instead of
        // creating an order.
        a.findViewById(R.id.dialog_pay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("为了确保您的VIP权益，请绑定账号后体验", latestDialogText());
        // Its OK button starts LoginActivity and finishes the VIP screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertTrue(servers.business.orders().isEmpty());
    }

    @Test
    public void paidAnswerAsksServerAgainAndVipComesOnlyFromIt() throws Exception {
        signIn("vip-device-3", true);
        VipActivity a = open();
        // Only a test may claim a paid answer; the stand-ins never do.
        EventBus.getDefault().post(new AliPayEvent(Map.of("resultStatus", "9000", "result", "", "memo", "")));
        await(() -> latestDialogText() != null);
        assertEquals("支付成功,您的会员权益已经开通", latestDialogText());
        // The success text alone does not make the user VIP; the server still holds no paid order
        // for this user.
        assertFalse(SPUtils.isVip());
    }
}
