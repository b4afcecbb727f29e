/*
 * Checks under Robolectric how SPUtils derives login, bind and VIP state from the LoginBean JSON
 * stored under LOGIN_INFO. deviceLogin replaces that JSON with a fresh bean filled from a login
 * answer. mergeUserInfo reads the stored bean back, folds a profile answer into it and writes it
 * again. Tests call these helpers in sequence, so each merge builds on whatever the previous step
 * saved.
 */
package apache.rio.kluas_base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import apache.rio.kluas_base.base.App;
import apache.rio.kluas_base.bean.LoginBean;
import apache.rio.kluas_base.bean.response.Res_UserInfo;
import apache.rio.kluas_base.bean.response.Res_login;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Login, bind and VIP state as the app keeps it: LoginBean JSON under SPUtils.LOGIN_INFO,
 * written the way MineFragment and VipFragment write it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginStateTest {
    private final Gson gson = new Gson();

    // MineFragment.updateLoginTokenState: a new bean from the device login replaces login_info.
    private void deviceLogin(String json) {
        // A new bean discards anything stored earlier, so a login replaces the stored state rather
        // than merging into it.
        LoginBean bean = new LoginBean();
        bean.updateLogin(gson.fromJson(json, Res_login.class));
        SPUtils.put(App.mContext, SPUtils.LOGIN_INFO, bean.toString());
    }

    // MineFragment.saveLoginState / VipFragment.updateLoginState: the profile is merged in.
    private void mergeUserInfo(String json) {
        // With nothing stored, an empty bean's JSON is the default, so a merge before any login
        // starts from blank fields.
        String stored = (String) SPUtils.get(App.mContext, SPUtils.LOGIN_INFO, new LoginBean().toString());
        LoginBean bean = gson.fromJson(stored, LoginBean.class);
        bean.updateUserInfo(gson.fromJson(json, Res_UserInfo.class));
        SPUtils.put(App.mContext, SPUtils.LOGIN_INFO, bean.toString());
    }

    @Test
    public void deviceLoginIsUnboundUntilProfileWithLoginTypeAndVipStatusArrives() {
        // Expects the preference store to start empty in each test.
        assertFalse(SPUtils.isLogin());
        assertFalse(SPUtils.isBindUser());
        assertEquals("0", SPUtils.getUserId());

        // A login answer alone signs the user in with its id and token, but it carries no
        // login_type or status, so bind and VIP stay false.
        deviceLogin("{\"user_id\":7,\"nickname\":\"n\",\"token\":\"t7\",\"invite\":\"i\"}");
        assertTrue(SPUtils.isLogin());
        assertFalse(SPUtils.isBindUser());
        assertFalse(SPUtils.isVip());
        assertEquals("7", SPUtils.getUserId());
        assertEquals("t7", SPUtils.getToken());

        // The merge keeps user_id and token from the login while adding login_type, status and
        // counts; status "2" reads as VIP.
        mergeUserInfo("{\"status\":\"2\",\"login_type\":\"wx\",\"available_times\":3,"
                + "\"vip_expire_date\":\"2030-01-01\"}");
        assertTrue(SPUtils.isBindUser());
        assertTrue(SPUtils.isVip());
        assertEquals("2030-01-01", SPUtils.getVipDate());
        assertEquals(3, SPUtils.getUser().getAvailable_times());
        assertEquals("7", SPUtils.getUserId());
    }

    @Test
    public void otherStatusIsNotVipMissingLoginTypeIsUnboundAndClearLoginSignsOut() {
        deviceLogin("{\"user_id\":9,\"token\":\"t9\"}");
        // Status "1" with a login_type means bound but not VIP.
        mergeUserInfo("{\"status\":\"1\",\"login_type\":\"qq\"}");
        assertTrue(SPUtils.isBindUser());
        assertFalse(SPUtils.isVip());

        // A later profile without login_type leaves the user unbound, so the earlier "qq" is not
        // kept across merges, while status "2" still makes the user VIP.
        mergeUserInfo("{\"status\":\"2\"}");
        assertTrue(SPUtils.isVip());
        assertFalse(SPUtils.isBindUser());

        // One clearLogin call resets login, VIP and bind together.
        SPUtils.clearLogin();
        assertFalse(SPUtils.isLogin());
        assertFalse(SPUtils.isVip());
        assertFalse(SPUtils.isBindUser());
    }

    @Test
    public void nicknameWithQuoteOrBackslashReadsBackAfterProfileMerge() {
        deviceLogin("{\"user_id\":5,\"token\":\"t5\"}");
        // The Java literal yields JSON whose nickname contains a double quote and a backslash. The
        // stored text must escape both for the bean to read back intact.
        mergeUserInfo("{\"status\":\"1\",\"login_type\":\"wx\",\"nickname\":\"小\\\"明\\\\\"}");
        assertEquals("小\"明\\", SPUtils.getUser().getNickname());
        assertEquals("5", SPUtils.getUserId());
    }

    @Test
    public void saveUserKeepsTheLoginTypeAndCountsOfTheUpdatedBean() {
        // Starts from the bean getUser returns on an empty store and saves through saveUser
        // instead of the put helper.
        LoginBean bean = SPUtils.getUser();
        bean.updateLogin(gson.fromJson("{\"user_id\":5,\"token\":\"t5\",\"invite\":\"i5\"}", Res_login.class));
        // login_type and available_times set on the bean survive saveUser, alongside invite from
        // the login answer.
        bean.updateUserInfo(gson.fromJson("{\"login_type\":\"wx\",\"available_times\":2}", Res_UserInfo.class));
        SPUtils.saveUser(bean);
        assertTrue(SPUtils.isBindUser());
        assertEquals(2, SPUtils.getUser().getAvailable_times());
        assertEquals("i5", SPUtils.getUser().getInvite());
    }
}
