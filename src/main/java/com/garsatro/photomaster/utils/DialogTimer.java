/*
 * Groups unrelated helpers: a countdown that disables a TextView and shows the seconds left until
 * it re-enables it, plus checks for mobile numbers and email addresses and an MD5 hex digest. The
 * countdown holds the view only through the WeakReference and stops itself once the view has been
 * collected. The other methods keep no state.
 */
package com.garsatro.photomaster.utils;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DialogTimer {
    /**
     * @param totalSeconds    total countdown length in seconds
     * @param intervalSeconds tick interval in seconds
     */
    public static void startTimer(WeakReference<TextView> button, final String defaultString, int totalSeconds, int intervalSeconds) {
        // The reference must still hold a view when this is called, or this line throws.
        button.get().setEnabled(false);
        // Both lengths are in milliseconds, and the interval is 10 ms shorter than the requested
        // seconds.
        CountDownTimer timer = new CountDownTimer(totalSeconds * 1000, intervalSeconds * 1000 - 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (button.get() == null) {
                    cancel();
                } else {
                    // Adding 15 ms before integer division lifts values just under a whole second,
                    // so 59,990 ms becomes 60,005 and shows 60 rather than 59.
                    button.get().setText(defaultString + ((millisUntilFinished + 15L) / 1000L) + "s");
                }
            }

            @Override
            public void onFinish() {
                if (button.get() == null) {
                    // If the view has been collected, stop without touching it.
                    cancel();
                } else {
                    // Re-enables the view and restores its original label once the countdown ends.
                    button.get().setEnabled(true);
                    button.get().setText(defaultString);
                }
            }
        };
        timer.start();
    }

    // 验证电话号码是否合理
    public static boolean isMobile(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        // Matches exactly 11 digits starting with 1 whose second digit is 3, 4, 5, 7, 8 or 9;
        // matches() covers the whole string, so spaces or a country prefix fail.
        return (phone.matches("[1][345789]\\d{9}"));
    }

    /**
     * 验证邮箱
     */
    public static boolean isEmail(String email) {
        // Requires an alphanumeric local part of at least two characters with optional single
        // separators, then one or more domain labels each ending in a dot, and a final label of
        // two or more letters; an empty string fails.
        String regex = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        if (email == null) {
            return false;
        }
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(email);
        if (m.matches()) {
            return true;
        } else {
            return false;
        }
    }


    public static String MD5(String password) {
        // Null or empty input returns an empty string, the same value returned when MD5 is
        // unavailable.
        if (TextUtils.isEmpty(password)) {
            return "";
        }
        byte[] encryption;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            encryption = md5.digest(password.getBytes());
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : encryption) {
                // Masking with 0xFF avoids sign extension, so byte -1 becomes ff rather than
                // ffffffff; one-digit values such as 0x0A are padded to 0a, giving 32 hex
                // characters.
                String str = Integer.toHexString(b & 0xFF);
                if (str.length() == 1) {
                    stringBuilder.append("0");
                }
                stringBuilder.append(str);
            }
            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


}
