/*
 * Groups small helpers: a countdown that disables a TextView and shows the remaining seconds until
 * it re-enables it, regex checks for mobile numbers and email addresses, and an MD5 hex digest of
 * a string.
 */
package com.meltenix.imagepicker.utils;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 部分简单工具类，不是通用
 */
public class SimpleUtils {
    /**
     * 倒计时
     *
     * @param tvVerifyCode   修改的弱引用控件
     * @param defaultString  初始化为默认值
     * @param totalTime      总时间（秒）
     * @param intervalRefush 间隔（秒）
     */
    public static void startTimer(final WeakReference<TextView> tvVerifyCode, final String defaultString, int totalTime, int intervalRefush) {
        // The reference must still hold a view at call time; afterwards each callback re-checks
        // get() and cancels once the view has been collected.
        tvVerifyCode.get().setEnabled(false);
        // Both arguments are in seconds, and the interval is shortened by 10 ms so ticks land
        // slightly before each whole second; for example 60 and 1 give a 60000 ms timer ticking
        // every 990 ms.
        new CountDownTimer(totalTime * 1000, intervalRefush * 1000 - 10) {// 调整了精度误差

            @Override
            public void onTick(long millisUntilFinished) {
                if (tvVerifyCode.get() == null) {
                    cancel();
                } else {
                    // Adding 15 ms before integer division keeps a reading just short of a whole
                    // second on that second: 59990 ms shows "60s" and 58990 ms shows "59s".
                    tvVerifyCode.get().setText((millisUntilFinished + 15) / 1000 + "s");
                }
            }

            @Override
            public void onFinish() {
                if (tvVerifyCode.get() == null) {
                    cancel();
                } else {
                    tvVerifyCode.get().setEnabled(true);
                    tvVerifyCode.get().setText(defaultString);
                }
            }
        }.start();
    }

    /**
     * 手机号码验证
     */
    public static boolean isMobile(String number) {
        if (TextUtils.isEmpty(number))
            return false;
        // Eleven digits in total: a 1, then one of 3 to 9, then nine more; matches covers the
        // whole string, so spaces or a country prefix fail.
        return number.matches("[1][3456789]\\d{9}");
    }

    /**
     * 验证邮箱地址是否正确
     */
    public static boolean isEmail(String email) {
        if (email == null)
            return false;
        String check = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(email);
        if (matcher.matches())
            return true;
        else
            return false;
    }


    /**
     * md5加密工具
     */
    public static String MD5(String input) {
        String result = "";
        if (TextUtils.isEmpty(input)) {
            return result;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(input.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xFF reads the byte as 0 to 255, so -1 becomes "ff" instead of a
                // sign-extended value, and one-digit results get a leading zero, so 10 gives "0a";
                // the 16 digest bytes yield 32 hex characters.
                String str = Integer.toHexString(b & 0xFF);
                if (str.length() == 1) {
                    str = "0" + str;
                }
                sb.append(str);
            }
            result = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }


}
