/*
 * Mutable holder for sign-in request values. Callers fill it through its setters, and the getters
 * return what was set. Nothing is checked, so any field may stay null.
 */
package apache.rio.kluas_base.bean.request;

/**
 * What LoginActivity collects for /api/bindUser: the login kind in code ("mobile", "qq" or "wx")
 * and the account details of that kind.
 */
public class Req_login {
    /**
     * The getter returns whatever was set here; nothing limits it to the three kinds named above.
     */
    private String code;
    private String account;
    private String avatar;
    private String nickname;
    private String mobile;
    private String device_id;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }
}
