/*
 * Converts strings to and from Base64 of their UTF-8 bytes; null or empty input gives an empty
 * string instead of an error.
 */
package com.meltenix.imagepicker.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Helper {
    public static String encode(String input) {
        if(TextUtils.isEmpty(input)){
            return "";
        }
        // Base64.DEFAULT wraps long output with line breaks, which decode with DEFAULT accepts.
        return Base64.encodeToString(input.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }

    public static String decode(String encodedInput) {
        if(TextUtils.isEmpty(encodedInput)){
            return "";
        }
        byte[] decodedBytes = Base64.decode(encodedInput, Base64.DEFAULT);
        return new String(decodedBytes, StandardCharsets.UTF_8);
    }
}
