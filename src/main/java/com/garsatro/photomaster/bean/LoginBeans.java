/*
 * Holds login details (a numeric login type, a display name and an icon string) and renders them
 * as JSON-like text.
 */
package com.garsatro.photomaster.bean;

public class LoginBeans {

    /**
     * Defaults are 0 and empty strings, so getters return null only if a setter stored null.
     */
    private int login_type = 0;
    private String login_name = "";
    private String login_icon = "";

    public int getLogin_type() {
        return login_type;
    }

    public void setLogin_type(int login_type) {
        this.login_type = login_type;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public String getLogin_icon() {
        return login_icon;
    }

    public void setLogin_icon(String login_icon) {
        this.login_icon = login_icon;
    }

    @Override
    public String toString() {
        // login_type is written quoted even though it is an int, for example type 2 becomes "2".
        return "{" +
                "\"login_type\":\"" + login_type + '\"' +
                ",\"login_name\":\"" + login_name + '\"' +
                ",\"login_icon\":\"" + login_icon + '\"' +
                '}';
    }
}
