package com.meltenix.imagepicker.dbHelper.encrypt;

import com.meltenix.imagepicker.utils.SimpleUtils;

/**
 * Names vault files: the md5 of an item's original path.
 */
public class MD5Utils {

    /**
     * 32 lowercase hex characters, or "" for null/empty input (callers treat "" as failure).
     */
    public static String encode(String input) {
        return SimpleUtils.MD5(input);
    }
}
