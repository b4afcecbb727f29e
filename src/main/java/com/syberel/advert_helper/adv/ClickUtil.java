/*
 * Throttles clicks app-wide through one static timestamp shared by every caller, reporting a fast
 * click for any call within 1000 ms of the last accepted one.
 */
package com.syberel.advert_helper.adv;

public class ClickUtil {

    private static final long CLICK_INTERVAL = 1000L;

    private static long lastClickTime = 0L;

    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        // For example, after a click is accepted at t, a call at t+400 returns true without moving
        // the window, and a call at t+1000 is accepted again.
        if (currentTime - lastClickTime < CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }
}
