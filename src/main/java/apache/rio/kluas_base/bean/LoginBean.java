/*
 * Holds the signed-in user's identity, session token and VIP state, filled in two steps from
 * server replies: updateLogin copies the user id, nickname, token and invite from a login reply,
 * and updateUserInfo then adds avatar, VIP and quota data from a user-info reply. toString renders
 * the whole state as a JSON object string, which SPUtils stores and parses back into this class
 * with Gson, so the keys in that string must keep matching the field names here.
 */
package apache.rio.kluas_base.bean;

import android.text.TextUtils;

import apache.rio.kluas_base.bean.response.Res_UserInfo;
import apache.rio.kluas_base.bean.response.Res_login;

public class LoginBean {
    private long uid;
    private String mobile;
    private String nickname;
    private String avatar;
    private String token;
    private boolean isVip;
    private String vipExpireDate;
    private String vipExpireText;
    private int available_times;
    private String login_type;

    public String getInvite() {
        return invite;
    }

    public void setInvite(String invite) {
        this.invite = invite;
    }

    private String invite;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean getIsVip() {
        return isVip;
    }

    public void setIsVip(boolean isVip) {
        this.isVip = isVip;
    }

    public String getVipExpireDate() {
        return vipExpireDate;
    }

    public void setVipExpireDate(String vipExpireDate) {
        this.vipExpireDate = vipExpireDate;
    }

    public String getVipExpireText() {
        return vipExpireText;
    }

    public void setVipExpireText(String vipExpireText) {
        this.vipExpireText = vipExpireText;
    }

    public int getAvailable_times() {
        return available_times;
    }

    public void setAvailable_times(int available_times) {
        this.available_times = available_times;
    }

    public String getLogin_type() {
        return login_type;
    }

    public void setLogin_type(String login_type) {
        this.login_type = login_type;
    }

    /*
     * update user info
     * */
    public void updateUserInfo(Res_UserInfo res_userInfo) {
        setAvatar(res_userInfo.getAvatar());
        // Only a status of exactly "2" marks the user as VIP; any other value, including null,
        // stores false.
        setIsVip("2".equals(res_userInfo.getStatus()) ? true : false);
        String nickName = res_userInfo.getNickname();
        // A missing nickname, or the literal text "null", is replaced by a fixed prompt asking the
        // user to tap the avatar to finish the account.
        if (TextUtils.isEmpty(nickName) || "null".equals(nickName)) {
            nickName = "请点击头像完善账号";
        }
        setNickname(nickName);
        setVipExpireDate(res_userInfo.getVip_expire_date());
        setVipExpireText(res_userInfo.getVip_expire_date());
        setAvailable_times(res_userInfo.getAvailable_times());
        // Falls back to "skip" when the reply carries no login type, which SPUtils.isBindUser
        // reads as not bound.
        setLogin_type(getLoginType(res_userInfo));

    }

    /*
     * update user info after login
     * */
    public void updateLogin(Res_login res_login) {
        setUid(res_login.getUser_id());
        setNickname(res_login.getNickname());
        setToken(res_login.getToken());
        setInvite(res_login.getInvite());
        // A fresh login always counts as unbound ("skip") until a later updateUserInfo supplies a
        // real login type.
        setLogin_type("skip");
    }

    private String getLoginType(Res_UserInfo res_userInfo) {
        if (res_userInfo != null && res_userInfo.getLogin_type() != null) {
            return res_userInfo.getLogin_type();
        } else {
            return "skip";
        }
    }

    @Override
    public String toString() {
        // Null string fields come out as the quoted text "null" (for example "mobile":"null"),
        // which is why readers of the parsed bean test for "null" as well as empty. Only nickname
        // and avatar are escaped, and available_times is written in quotes, which Gson still reads
        // back into the int field.
        return "{" +
                "\"uid\":" + uid +
                ",\"mobile\":" + "\"" + mobile + "\"" +
                ",\"nickname\":" + "\"" + escapeJson(nickname) + "\"" +
                ",\"avatar\":" + "\"" + escapeJson(avatar) + "\"" +
                ",\"token\":" + "\"" + token + "\"" +
                ",\"isVip\":" + isVip +
                ",\"vipExpireDate\":" + "\"" + vipExpireDate + "\"" +
                ",\"vipExpireText\":" + "\"" + vipExpireText + "\"" +
                ",\"available_times\":" + "\"" + available_times + "\"" +
                ",\"login_type\":" + "\"" + login_type + "\"" +
                ",\"invite\":" + "\"" + invite + "\"" +
                '}';
    }

    private static String escapeJson(String s) {
        // String.valueOf turns null into "null". Backslashes are doubled before quotes are
        // escaped, so the added backslashes are not doubled again: a"b becomes a\"b.
        return String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
