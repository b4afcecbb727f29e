package com.garsatro.photomaster.bean;

/**
 * The business API's reply: the same JSON shape as BaseModel (error_code, msg, data), under the
 * names the net/ callers use.
 */
public class BaseEntity<T> extends BaseModel<T> {

    /**
     * The token has expired or is unknown.
     */
    public boolean isInvalid() {
        return isUnauthorized();
    }

    public String getMsg() {
        return getInfo();
    }
}
