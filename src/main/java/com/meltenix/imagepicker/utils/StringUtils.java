/*
 * Null-safe emptiness checks: null and zero-length strings are empty, while whitespace-only
 * strings are not.
 */
package com.meltenix.imagepicker.utils;

public class StringUtils {

    public static boolean isNotEmptyString(String str) {
        if (str == null){
            return false;
        }else{
            return str.length() > 0;
        }
    }

    public static boolean isEmptyString(String str) {
       return !isNotEmptyString(str);
    }
}
