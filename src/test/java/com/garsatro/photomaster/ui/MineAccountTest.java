/*
 * Covers the account screens against the business server, checking both the UI and the server's
 * record for this device id. Each test gets a fresh AppHost and fresh stub servers, and most reach
 * the 我的 tab through openMineTab. Helpers poll the host in 20 ms steps, tap a view then idle the
 * main looper, and find views in the newest showing dialog. They also read toast text from plain
 * toasts and from toasts with their own view. Login tests read the SMS code back from the SMSSDK
 * log.
 */
package com.garsatro.photomaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import apache.rio.kluas_base.base.App;
import apache.rio.kluas_base.utils.PackageUtil;
import apache.rio.kluas_base.utils.SPUtils;

import com.blankj.utilcode.util.SPStaticUtils;
import com.brimevex.screenrec.ScreenSettingActivity;
import com.garsatro.photomaster.AppHost;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.ui.fragment.MineFragment;
import com.garsatro.photomaster.widget.tab.view.viewpager.SViewPager;
import com.garsatro.stub.BusinessApiServer;
import com.garsatro.stub.StubServers;
import com.garsatro.stub.UpdateServer;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The 我的 tab and the screens it opens, against the stand-in business server: silent device
 * login, phone sign-in with the SMS code, its failures, close account and feedback.
 * The tab is reached the way the app reaches it: the main screen after the agreement, its 我的 tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MineAccountTest {
    /**
     * The number typed in the login tests and later expected as the server user's mobile.
     */
    private static final String PHONE = "13800138000";
    private StubServers servers;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        servers = StubServers.start();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /**
     * Polls at most 200 times with 20 ms of host run time between checks (about 4 s), then asserts
     * once more, so a timeout fails with the condition still false.
     */
    private void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            host.run(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Taps a view; ButterKnife takes the next tap only once the main looper has run. */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A view of the latest shown dialog that has it, or null. */
    private static View inDialog(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog back and skips dismissed ones, so a button of an
        // older closed dialog is never returned.
        for (int i = shown.size() - 1; i >= 0; i--) {
            View view = shown.get(i).isShowing() ? shown.get(i).findViewById(id) : null;
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** The latest toast's text; utilcode's ToastUtils shows it in a view of its own. */
    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // A toast with no view of its own is a plain text toast, read the usual way.
        if (toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        TextView text = toast.getView().findViewById(android.R.id.message);
        return text.getText().toString();
    }

    private BusinessApiServer.User serverUser() {
        // The server keys users by the device id, so this is the user the app logged in as; the
        // waits allow for it being null before any device login.
        return servers.business.user(PackageUtil.getInstance().getDeviceId(App.mContext));
    }

    /** The shown main screen's 我的 tab. */
    private MineFragment mineTab() {
        // Searches the fragments of the activity on top; the cast fails if that is not
        // MainActivity, and an AssertionError follows if no MineFragment is found.
        for (Fragment f : ((MainActivity) host.top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return (MineFragment) f;
            }
        }
        throw new AssertionError("no 我的 tab");
    }

    /**
     * Starts the main screen as after the agreement, taps the 我的 tab and waits until the device
     * login has stored the server's token.
     */
    private MineFragment openMineTab() throws Exception {
        // Marks the agreement as accepted, so the start behaves as one after it was agreed.
        SPStaticUtils.put("Accept_Agreement", true);
        host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        host.run(100);
        assertTrue(host.tap("我的"));
        // The wait ends only once the device login is complete, when the server user exists and
        // the stored token equals its token.
        await(() -> serverUser() != null && serverUser().token.equals(SPUtils.getToken()));
        // Index 3 is the 我的 tab.
        assertEquals(3, ((SViewPager) host.top().findViewById(R.id.tab_viewPager)).getCurrentItem());
        return mineTab();
    }

    /** Taps a row of the 我的 tab and returns what is on top then. */
    private Activity tapRow(int id) throws Exception {
        click(mineTab().getView().findViewById(id));
        // After 100 ms of run time the activity on top is the screen the row opened, or still
        // MainActivity if it opened none.
        return host.run(100);
    }

    @Test
    public void openingTheTabLogsTheDeviceInAgainAfterTheInvalidTokenAndShowsTheHeader() throws Exception {
        MineFragment mine = openMineTab();
        // The first baseInfo goes without a token (10001), so the tab logs in again and stores it.
        assertTrue(SPUtils.isLogin());
        assertFalse(SPUtils.isBindUser());
        // The stored user id is the server's numeric id written as a string.
        assertEquals(String.valueOf(serverUser().id), SPUtils.getUserId());
        // Waits until the share config stored under share_info contains a title before the header
        // texts are read.
        await(() -> ((String) SPUtils.get(App.mContext, "share_info", "")).contains("title"));
        TextView name = mine.getView().findViewById(R.id.tv_name);
        assertEquals(App.mContext.getString(R.string.me_setting_login_default), name.getText().toString());
        assertEquals("更好的录屏，成为VIP享受特权",
                ((TextView) mine.getView().findViewById(R.id.tv_dec)).getText().toString());
    }

    @Test
    public void leavingTheMainScreenAtOnceLetsTheLateLoginAnswersArriveWithoutACrash() throws Exception {
        // On a device an exception the main thread does not catch ends the app.
        List<Throwable> crashes = new ArrayList<>();
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler before = main.getUncaughtExceptionHandler();
        // Records uncaught exceptions instead of letting them end the test thread, so a crash from
        // a late callback can be asserted on; the old handler is put back in finally.
        main.setUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            SPStaticUtils.put("Accept_Agreement", true);
            // The server answers the 我的 tab's device login only once the screen is gone.
            synchronized (servers.business) {
                host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).finish();
                host.run(50);
            }
            await(() -> serverUser() != null && serverUser().token.equals(SPUtils.getToken()));
            // A further 300 ms lets any callbacks queued by the late answers run before the
            // checks.
            host.run(300);
        } finally {
            main.setUncaughtExceptionHandler(before);
        }
        // No activity may remain on top, and no exception may have been recorded; the list is
        // printed in the failure message.
        assertNull(host.top());
        assertTrue(String.valueOf(crashes), crashes.isEmpty());
    }

    @Test
    public void closeAccountAsksThenCancelsOnTheServerAndLogsTheDeviceInAgain() throws Exception {
        MineFragment mine = openMineTab();
        // Closing the account gives the device a new server user, so a new id with a matching
        // stored token marks the login that follows.
        long oldId = serverUser().id;
        click(mine.getView().findViewById(R.id.close_account));
        click(inDialog(R.id.bt_confirm));
        await(() -> serverUser() != null && serverUser().id != oldId
                && serverUser().token.equals(SPUtils.getToken()));
        assertEquals("账号已注销", lastToast());
        assertEquals(String.valueOf(serverUser().id), SPUtils.getUserId());
    }

    /**
     * Built directly with Robolectric and not through MainActivity, so no device login has
     * happened first.
     */
    private LoginActivity openLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private String sendCode(LoginActivity login) {
        ((EditText) login.findViewById(R.id.al_et_phone)).setText(PHONE);
        ((CheckBox) login.findViewById(R.id.checkbox_agree)).setChecked(true);
        click(login.findViewById(R.id.al_btn_code));
        // The code is the text after the last space of the latest SMSSDK log line.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        String line = logs.get(logs.size() - 1).msg;
        return line.substring(line.lastIndexOf(' ') + 1);
    }

    @Test
    public void phoneLoginFromTheHeaderBindsAndReturnsToMainThenLogoutAsksAndLastsToTheNextStart()
            throws Exception {
        openMineTab();
        // The header row opens LoginActivity, which tapRow returns as the top activity.
        LoginActivity login = (LoginActivity) tapRow(R.id.login_top_lay);
        sendCode(login);
        // The code is asked for again once the 60 s countdown is over; the second one signs in once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(login.findViewById(R.id.al_btn_code).isEnabled());
        String code = sendCode(login);
        int[] mainScreens = {0};
        // Counts MainActivity creations from here on, so the check below proves the login returns
        // to the main screen exactly once.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityCreations(
                a -> mainScreens[0] += a instanceof MainActivity ? 1 : 0));
        ((EditText) login.findViewById(R.id.al_et_psw)).setText(code);
        click(login.findViewById(R.id.al_btn_login));
        await(() -> host.top() instanceof MainActivity);
        host.run(300);
        assertEquals(1, mainScreens[0]);
        // No loading dialog, recognised by its progress message view, may still be showing after
        // the login.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing() && dialog.findViewById(R.id.dialog_progress_tv_message) != null);
        }
        assertTrue(SPUtils.isBindUser());
        assertEquals("mobile", serverUser().loginType);
        assertEquals(PHONE, serverUser().mobile);

        View logout = mineTab().getView().findViewById(R.id.tv_logout);
        await(logout::isShown);
        click(logout);
        click(inDialog(R.id.bt_confirm));
        assertEquals("账号已退出", lastToast());
        assertFalse(SPUtils.isBindUser());
        // The server ends the binding, so the device login that follows gives the unbound user.
        await(() -> "skip".equals(serverUser().loginType) && serverUser().token.equals(SPUtils.getToken()));
        host.run(300);
        // Once the unbound login is done, the logout row is hidden.
        assertFalse(logout.isShown());

        // The next start logs the device in again and still shows 点击登录.
        host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        host.run(100);
        assertTrue(host.tap("我的"));
        host.run(1000);
        assertFalse(SPUtils.isBindUser());
        assertEquals(App.mContext.getString(R.string.me_setting_login_default),
                ((TextView) mineTab().getView().findViewById(R.id.tv_name)).getText().toString());
    }

    /** Tells each activity created from now on. */
    private static final class ActivityCreations implements Application.ActivityLifecycleCallbacks {
        /**
         * Called with each activity created after registration; every other lifecycle event is
         * ignored.
         */
        private final Consumer<Activity> created;

        ActivityCreations(Consumer<Activity> created) {
            this.created = created;
        }

        @Override public void onActivityCreated(Activity a, Bundle saved) { created.accept(a); }
        @Override public void onActivityStarted(Activity a) { }
        @Override public void onActivityResumed(Activity a) { }
        @Override public void onActivityPaused(Activity a) { }
        @Override public void onActivityStopped(Activity a) { }
        @Override public void onActivitySaveInstanceState(Activity a, Bundle out) { }
        @Override public void onActivityDestroyed(Activity a) { }
    }

    @Test
    public void failedBindClosesTheLoadingDialog() throws Exception {
        // No device login: the server refuses the bind (unknown token).
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.al_et_psw)).setText(sendCode(login));
        click(login.findViewById(R.id.al_btn_login));
        Dialog loading = ShadowDialog.getLatestDialog();
        // The newest dialog right after the tap must be the loading one, recognised by its
        // progress message view.
        assertTrue(loading.findViewById(R.id.dialog_progress_tv_message) != null);
        // With the bind refused, the dialog closes, no binding is stored and the login screen
        // stays open.
        await(() -> !loading.isShowing());
        assertFalse(SPUtils.isBindUser());
        assertFalse(login.isFinishing());
    }

    @Test
    public void mistakenInputsAndThirdPartySignInFailPolitely() throws Exception {
        LoginActivity login = openLogin();
        // This first tap has the agreement box unchecked, so login is refused at once.
        click(login.findViewById(R.id.al_btn_login));
        assertEquals("请勾选同意相关协议后再登录", lastToast());
        ((CheckBox) login.findViewById(R.id.checkbox_agree)).setChecked(true);
        ((EditText) login.findViewById(R.id.al_et_phone)).setText("12345");
        // 12345 is refused as a phone number, so this tap sends no code.
        click(login.findViewById(R.id.al_btn_code));
        assertEquals("请输入正确的手机号", lastToast());
        sendCode(login);
        ((EditText) login.findViewById(R.id.al_et_psw)).setText("wrong");
        // A code was sent but "wrong" is typed, so the sign-in fails.
        click(login.findViewById(R.id.al_btn_login));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("登录异常，请换其他方式登录", lastToast());
        // QQ and WeChat sign-in each fail with their own toast, and neither binds the user.
        click(login.findViewById(R.id.it_img_qq));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("QQ登录异常,请换其他方式登录", lastToast());
        click(login.findViewById(R.id.it_img_wx));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("微信登录异常，请换其他方式登录:微信登录暂不可用", lastToast());
        assertFalse(SPUtils.isBindUser());

        click(login.findViewById(R.id.tv_secret_privacy));
        assertEquals(PrivacyActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The skip control starts MainActivity and finishes the login screen.
        click(login.findViewById(R.id.it_tv_jump));
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void feedbackIsStoredOnTheServerAndTheThankYouDialogClosesTheScreen() throws Exception {
        openMineTab();
        SuggestionActivity feedback = (SuggestionActivity) tapRow(R.id.menu_feedback);
        // Submitting empty text sets an error on the field instead of sending anything.
        click(feedback.findViewById(R.id.as_btn_logot));
        assertEquals(App.mContext.getString(R.string.tv_feedback_submit_empty),
                String.valueOf(((EditText) feedback.findViewById(R.id.as_et_suggestion)).getError()));
        ((EditText) feedback.findViewById(R.id.as_et_suggestion)).setText("录屏很好用");
        click(feedback.findViewById(R.id.as_btn_logot));
        // The server keeps submitted suggestions; exactly one must arrive, carrying the typed
        // text.
        await(() -> servers.business.suggestions().size() == 1);
        assertEquals("录屏很好用", servers.business.suggestions().get(0).message);
        await(() -> inDialog(R.id.btn_ok) != null);
        click(inDialog(R.id.btn_ok));
        // OK on the thank-you dialog finishes the feedback screen, leaving MainActivity on top.
        assertTrue(host.run(100) instanceof MainActivity);
    }

    @Test
    public void rowsOpenTheirScreensAndSharingFailsPolitelyThroughTheStandIns() throws Exception {
        UpdateServer.Release release = servers.update.release(PackageUtil.getInstance().getPackageName());
        // A versionCode of 0 for this package's release is what the update row checks against when
        // it reports the app as current.
        release.versionCode = 0;
        openMineTab();
        await(() -> ((String) SPUtils.get(App.mContext, "share_info", "")).contains("title"));
        Activity service = tapRow(R.id.menu_kefu);
        assertTrue(service instanceof CustomerServiceActivity);
        click(service.findViewById(R.id.btn_customer_service));
        assertEquals("未安装QQ，请先安装QQ", ShadowToast.getTextOfLatestToast());
        // Each opened screen is finished and the host run, so the next tapRow finds MainActivity
        // on top again.
        service.finish();
        host.run(50);
        Activity about = tapRow(R.id.menu_about_me);
        assertEquals(App.mContext.getString(R.string.app_name),
                ((TextView) about.findViewById(R.id.tv_about_name)).getText().toString());
        assertEquals("版本 " + PackageUtil.getInstance().getVersionName(),
                ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());
        about.finish();
        host.run(50);
        assertTrue(tapRow(R.id.menu_mode) instanceof ScreenSettingActivity);
        host.top().finish();
        host.run(50);
        assertTrue(tapRow(R.id.menu_list) instanceof Fhad_WebPageActivity);
        host.top().finish();
        host.run(50);

        tapRow(R.id.menu_updata);
        await(() -> host.visibleTexts().stream().anyMatch(t -> t.startsWith("当前版本已是最新版本")));
        // Closes the dialog reporting that the version is current.
        click(inDialog(R.id.btn_confirm));

        tapRow(R.id.menu_share);
        click(inDialog(R.id.share_wx));
        host.run(50);
        assertEquals("微信分享暂不可用", lastToast());
        tapRow(R.id.menu_share);
        click(inDialog(R.id.share_qq));
        host.run(50);
        // The QQ share failure is checked through the MineFragment log message.
        assertTrue(ShadowLog.getLogsForTag("MineFragment").stream().anyMatch(l -> l.msg.equals("qq error:QQ分享暂不可用")));
        // no share config stored: the row does nothing
        SPUtils.remove(App.mContext, "share_info");
        tapRow(R.id.menu_share);
        assertNull(inDialog(R.id.share_wx));

        // The VIP row switches the main pager to tab 2.
        tapRow(R.id.vip_item_relay);
        assertEquals(2, ((SViewPager) host.top().findViewById(R.id.tab_viewPager)).getCurrentItem());
    }

    @Test
    public void withdrawingConsentCountsDownAsksAgainThenClearsTheAppData() throws Exception {
        openMineTab();
        tapRow(R.id.menu_cancel_user_data);
        TextView confirm = (TextView) inDialog(R.id.tv_confirm);
        // Confirm starts disabled and is enabled only after 10 s of looper time.
        assertFalse(confirm.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(confirm.isEnabled());
        click(confirm);
        // A second dialog asks again; its tv_confirm, found in the newest showing dialog, confirms
        // the withdrawal.
        click(inDialog(R.id.tv_confirm));
        // After 3 s the clear has run, shown by the toast and by the ActivityManager shadow's
        // user-data-cleared flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("已清除用户数据", lastToast());
        ActivityManager am = (ActivityManager) App.mContext.getSystemService(Context.ACTIVITY_SERVICE);
        assertTrue(shadowOf(am).isApplicationUserDataCleared());
    }
}
