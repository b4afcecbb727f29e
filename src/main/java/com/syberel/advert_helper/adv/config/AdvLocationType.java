/*
 * Holds the string keys that name advert placements, kept in one place so every caller uses the
 * same values.
 */
package com.syberel.advert_helper.adv.config;

public class AdvLocationType {

    public static final String TYPE_OPEN = "open";
    public static final String TYPE_QUIT = "quit";
    public static final String TYPE_ACTIVE = "active";
    public static final String TYPE_MAIN = "mainad";
    public static final String TYPE_COMPLETE = "finish";
}
