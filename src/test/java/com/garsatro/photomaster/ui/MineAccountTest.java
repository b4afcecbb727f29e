package com.garsatro.photomaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import apache.rio.kluas_base.base.App;
import apache.rio.kluas_base.utils.PackageUtil;
import apache.rio.kluas_base.utils.SPUtils;

import com.blankj.utilcode.util.Utils;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.ui.fragment.MineFragment;
import com.garsatro.stub.BusinessApiServer;
import com.garsatro.stub.StubServers;

import java.util.List;
import java.util.function.BooleanSupplier;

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
 * Kept out of src/test/java until LoginActivity, SuggestionActivity and MineFragment compile
 * (they need MainActivity, ScreenSettingActivity, DownloadActivity and Fhad_WebPageActivity);
 * it passed with those four as bare placeholders. Move it to src/test/java then.
 */
@RunWith(RobolectricTestRunner.class)
public class MineAccountTest {
    private static final String PHONE = "13800138000";
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        // utilcodex's own provider runs this at start-up on a device (its AAR manifest is not
        // merged here); otherwise LogUtils, first touched on a request thread, fails there.
        Utils.init(RuntimeEnvironment.getApplication());
        servers = StubServers.start();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** Taps a view; ButterKnife takes the next tap only once the main looper has run. */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest toast's text; utilcode's ToastUtils shows it in a view of its own. */
    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        TextView text = toast.getView().findViewById(android.R.id.message);
        return text.getText().toString();
    }

    private BusinessApiServer.User serverUser() {
        return servers.business.user(PackageUtil.getInstance().getDeviceId(App.mContext));
    }

    /** Opens the 我的 tab and waits until the device login has stored the server's token. */
    private MineFragment openMineTab() throws InterruptedException {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MineFragment mine = new MineFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        await(() -> serverUser() != null && serverUser().token.equals(SPUtils.getToken()));
        return mine;
    }

    @Test
    public void openingTheTabLogsTheDeviceInAgainAfterTheInvalidTokenAndShowsTheHeader() throws Exception {
        MineFragment mine = openMineTab();
        // The first baseInfo goes without a token (10001), so the tab logs in again and stores it.
        assertTrue(SPUtils.isLogin());
        assertFalse(SPUtils.isBindUser());
        assertEquals(String.valueOf(serverUser().id), SPUtils.getUserId());
        await(() -> ((String) SPUtils.get(App.mContext, "share_info", "")).contains("title"));
        TextView name = mine.getView().findViewById(R.id.tv_name);
        assertEquals(App.mContext.getString(R.string.me_setting_login_default), name.getText().toString());
        assertEquals("更好的录屏，成为VIP享受特权",
                ((TextView) mine.getView().findViewById(R.id.tv_dec)).getText().toString());
    }

    @Test
    public void closeAccountAsksThenCancelsOnTheServerAndLogsTheDeviceInAgain() throws Exception {
        MineFragment mine = openMineTab();
        long oldId = serverUser().id;
        click(mine.getView().findViewById(R.id.close_account));
        Dialog ask = ShadowDialog.getLatestDialog();
        click(ask.findViewById(R.id.bt_confirm));
        await(() -> serverUser() != null && serverUser().id != oldId
                && serverUser().token.equals(SPUtils.getToken()));
        assertEquals("账号已注销", lastToast());
        assertEquals(String.valueOf(serverUser().id), SPUtils.getUserId());
    }

    private LoginActivity openLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private String sendCode(LoginActivity login) {
        ((EditText) login.findViewById(R.id.al_et_phone)).setText(PHONE);
        ((CheckBox) login.findViewById(R.id.checkbox_agree)).setChecked(true);
        click(login.findViewById(R.id.al_btn_code));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        String line = logs.get(logs.size() - 1).msg;
        return line.substring(line.lastIndexOf(' ') + 1);
    }

    @Test
    public void phoneLoginSubmitsTheTypedCodeBindsAndReturnsToMain() throws Exception {
        openMineTab();
        LoginActivity login = openLogin();
        String code = sendCode(login);
        ((EditText) login.findViewById(R.id.al_et_psw)).setText(code);
        click(login.findViewById(R.id.al_btn_login));
        await(SPUtils::isBindUser);
        assertEquals("mobile", serverUser().loginType);
        assertEquals(PHONE, serverUser().mobile);
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedBindClosesTheLoadingDialog() throws Exception {
        // No device login: the server refuses the bind (unknown token).
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.al_et_psw)).setText(sendCode(login));
        click(login.findViewById(R.id.al_btn_login));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.findViewById(R.id.dialog_progress_tv_message) != null);
        await(() -> !loading.isShowing());
        assertFalse(SPUtils.isBindUser());
        assertFalse(login.isFinishing());
    }

    @Test
    public void mistakenInputsAndThirdPartySignInFailPolitely() throws Exception {
        LoginActivity login = openLogin();
        click(login.findViewById(R.id.al_btn_login));
        assertEquals("请勾选同意相关协议后再登录", lastToast());
        ((CheckBox) login.findViewById(R.id.checkbox_agree)).setChecked(true);
        ((EditText) login.findViewById(R.id.al_et_phone)).setText("12345");
        click(login.findViewById(R.id.al_btn_code));
        assertEquals("请输入正确的手机号", lastToast());
        sendCode(login);
        ((EditText) login.findViewById(R.id.al_et_psw)).setText("wrong");
        click(login.findViewById(R.id.al_btn_login));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("登录异常，请换其他方式登录", lastToast());
        click(login.findViewById(R.id.it_img_qq));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("QQ登录异常,请换其他方式登录", lastToast());
        assertFalse(SPUtils.isBindUser());

        click(login.findViewById(R.id.tv_secret_privacy));
        assertEquals(PrivacyActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        click(login.findViewById(R.id.it_tv_jump));
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void feedbackIsStoredOnTheServerAndTheThankYouDialogClosesTheScreen() throws Exception {
        openMineTab();
        SuggestionActivity feedback = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        click(feedback.findViewById(R.id.as_btn_logot));
        assertEquals(App.mContext.getString(R.string.tv_feedback_submit_empty),
                String.valueOf(((EditText) feedback.findViewById(R.id.as_et_suggestion)).getError()));
        ((EditText) feedback.findViewById(R.id.as_et_suggestion)).setText("录屏很好用");
        click(feedback.findViewById(R.id.as_btn_logot));
        await(() -> servers.business.suggestions().size() == 1);
        assertEquals("录屏很好用", servers.business.suggestions().get(0).message);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        assertTrue(feedback.isFinishing());
    }
}
