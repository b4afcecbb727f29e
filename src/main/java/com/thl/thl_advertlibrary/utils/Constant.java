/*
 * Holds the log tag string shared across the library.
 */
package com.thl.thl_advertlibrary.utils;

public class Constant {

    public static final String TAG = "【Advert】";//打印TAG
}
