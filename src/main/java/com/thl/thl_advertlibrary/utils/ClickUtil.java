/*
 * Debounces clicks with one static timestamp shared by all three methods, so a click accepted by
 * one starts a new window for the others too. The methods are synchronized, so two concurrent
 * checks cannot both be accepted for the same window.
 */
package com.thl.thl_advertlibrary.utils;

//防止快速连击
public class ClickUtil {
    private static long lastClickTime;

    /**
     * 判断是否连击操作,连击操作不执行（防止多次点击）
     * @return true,连击（不执行），false，不是连击（执行）
     */
    public static synchronized boolean isFastClick() {
        long clickTime = System.currentTimeMillis();
        // Within 800 ms of the last accepted click the call is rejected and the timestamp is left
        // alone; clicks at 0, 500 and 900 ms give false, true, false.
        if ((clickTime - lastClickTime) < 800) {
            return true;
        }
        lastClickTime = clickTime;
        return false;
    }

    /**
     * 判断是否连击操作,连击操作不执行（防止多次点击）
     * @param dValue 间隔时差
     * @return true,连击（不执行），false，不是连击（执行）
     */
    public static synchronized boolean isFastClick(long dValue) {
        long clickTime = System.currentTimeMillis();
        if ((clickTime - lastClickTime) < dValue) {
            return true;
        }
        lastClickTime = clickTime;
        return false;
    }

    /**
     * 支付时防防止快速连击
     */
    public static synchronized boolean isFastClickForPay(){
        // Uses a 2500 ms window on the same shared timestamp.
        return isFastClick(2500);
    }
}
