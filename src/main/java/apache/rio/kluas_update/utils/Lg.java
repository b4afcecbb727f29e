/*
 * Logging wrapper whose dd and de methods write debug and error entries only while DEBUG is true,
 * with this class's simple name as the default tag.
 */
package apache.rio.kluas_update.utils;

import android.util.Log;

public class Lg {

    private final static String TAG = Lg.class.getSimpleName();
    /**
     * Public and mutable, so callers can turn dd and de output off at runtime.
     */
    public static boolean DEBUG = true;

    public static void d(String info) {
        d(TAG, info);
    }

    public static void e(String info) {
        e(TAG, info);
    }


    public static void dd(String info) {
        dd(TAG, info);
    }

    public static void dd(String TAG, String info) {
        if (DEBUG)
            Log.d(TAG, info);
    }

    public static void de(String info) {
        de(TAG, info);
    }


    public static void de(String TAG, String info) {
        if (DEBUG)
            Log.e(TAG, info);
    }

    public static void d(String TAG, String info) {
    }

    public static void e(String TAG, String info) {
    }

}
