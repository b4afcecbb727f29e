/*
 * Read-only sign-in reply filled by JSON parsing; fields absent from the reply stay null, or 0 for
 * user_id.
 */
package apache.rio.kluas_base.bean.response;

/**
 * The data of /api/login.
 */
public class Res_login {
    private long user_id;
    private String nickname;
    private String token;
    private String invite;

    public long getUser_id() {
        return user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getToken() {
        return token;
    }

    public String getInvite() {
        return invite;
    }
}
