/*
 * Formats and parses timestamps with SimpleDateFormat patterns, using the default time zone and
 * locale, and builds short relative labels for message times. getMessageDate and getMessageDay
 * format a millisecond value with FORMAT_3, compare it against local midnight, and cut the needed
 * character ranges out of the string. The conversion helpers chain into one another: longToDate
 * formats and then reparses, and stringToLong goes through stringToDate and dateToLong.
 */
package com.garsatro.photomaster.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static final String FORMAT_0 = "yyyy.MM.dd";
    public static final String FORMAT_1 = "yyyy-MM-dd";
    public static final String FORMAT_2 = "yyyy-MM-dd HH:mm";
    public static final String FORMAT_3 = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_4 = "HH:mm";

    /**
     * Values at or after today's local midnight get 今天 (today) plus HH:mm, the 24 hours before
     * that get 昨天 (yesterday) plus HH:mm, and older ones get yyyy-MM-dd HH:mm, each followed by
     * 记录.
     */
    public static String getMessageDate(long millis) {
        String date = longToString(millis, FORMAT_3);
        Calendar today = Calendar.getInstance();
        // Zeroing the time fields turns the current moment into local midnight today.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        if (millis >= today.getTimeInMillis()) {
            // Characters 11 to 16 of a yyyy-MM-dd HH:mm:ss string are HH:mm.
            return "今天" + date.substring(11, 16) + " 记录";
        } else if (millis >= today.getTimeInMillis() - 24 * 60 * 60 * 1000) {
            return "昨天" + date.substring(11, 16) + " 记录";
        } else {
            return date.substring(0, 16) + " 记录";
        }
    }
    public static String getMessageDay(long millis) {
        String date = DateUtils.longToString(millis, DateUtils.FORMAT_3);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        if (millis >= today.getTimeInMillis()) {
            return "今天" + date.substring(11, 16);
        } else if (millis >= today.getTimeInMillis() - 24 * 60 * 60 * 1000) {
            return "昨天" + date.substring(11, 16);
        } else {
            // Older values drop the year: characters 5 to 16 are MM-dd HH:mm.
            return date.substring(5, 16);
        }
    }

    public static String dateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String longToString(long time, String pattern) {
        return dateToString(longToDate(time, pattern), pattern);
    }

    /**
     * Returns null when the text does not match pattern, so callers must check the result.
     */
    public static Date stringToDate(String string, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        try {
            return format.parse(string);
        } catch (ParseException pe) {
            pe.printStackTrace();
            return null;
        }
    }

    /**
     * Formatting and then parsing truncates the time to the fields that pattern keeps; with
     * FORMAT_1 the result is local midnight of that day.
     */
    public static Date longToDate(long time, String pattern) {
        return stringToDate(dateToString(new Date(time), pattern), pattern);
    }

    public static long stringToLong(String string, String pattern) {
        Date date = stringToDate(string, pattern);
        // Unparseable input maps to 0.
        if (date == null) {
            return 0;
        } else {
            return dateToLong(date);
        }
    }

    public static long dateToLong(Date date) {
        return date.getTime();
    }
}
