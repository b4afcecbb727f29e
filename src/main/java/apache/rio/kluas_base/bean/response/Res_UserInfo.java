/*
 * Read-only user reply filled by JSON parsing. Its toString turns it back into JSON.
 */
package apache.rio.kluas_base.bean.response;

import com.google.gson.Gson;

/**
 * The data of /api/baseInfo and /api/bindUser. A status of "2" marks a VIP.
 */
public class Res_UserInfo {
    private String avatar;
    /**
     * Kept as a string, so a VIP check compares it with "2" as text, not as a number.
     */
    private String status;
    private String nickname;
    private String vip_expire_date;
    /**
     * A primitive int, so it reads 0 when the reply leaves it out.
     */
    private int available_times;
    private String login_type;

    public String getAvatar() {
        return avatar;
    }

    public String getStatus() {
        return status;
    }

    public String getNickname() {
        return nickname;
    }

    public String getVip_expire_date() {
        return vip_expire_date;
    }

    public int getAvailable_times() {
        return available_times;
    }

    public String getLogin_type() {
        return login_type;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
