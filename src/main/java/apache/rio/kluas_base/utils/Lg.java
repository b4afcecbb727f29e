package apache.rio.kluas_base.utils;

import android.util.Log;

/**
 * Only dd and de write to Logcat, and only while DEBUG is true. The d and e
 * methods produce no output.
 */
public class Lg {
    private static final String TAG = Lg.class.getSimpleName();
    public static boolean DEBUG = true;

    public Lg() {
    }

    public static void d(String text) {
        d(TAG, text);
    }

    public static void e(String text) {
        e(TAG, text);
    }

    public static void dd(String text) {
        dd(TAG, text);
    }

    public static void dd(String tag, String text) {
        if (DEBUG) {
            Log.d(tag,text);
        }
    }

    public static void de(String text) {
        de(TAG, text);
    }

    public static void de(String tag, String text) {
        if (DEBUG) {
            Log.e(tag,text);
        }
    }

    public static void d(String tag, String text) {
    }

    public static void e(String tag, String text) {
    }
}
