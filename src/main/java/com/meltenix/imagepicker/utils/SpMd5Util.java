package com.meltenix.imagepicker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Object store of the vault's item records, keyed by md5. A value is Java-serialized and kept as a
 * Base64 string in its own SharedPreferences file.
 */
public class SpMd5Util {
    private static final String TAG = SpMd5Util.class.getSimpleName();
    private static final String SP_MD5 = "jmxc_md5";

    /**
     * Stores a Serializable value under the key; a null value removes the key.
     */
    public static void setObjectToShare(Context context, String key, Object value) {
        SharedPreferences sp = context.getSharedPreferences(SP_MD5, Context.MODE_PRIVATE);
        if (value == null) {
            sp.edit().remove(key).commit();
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            sp.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
        } catch (Exception e) {
            Log.e(TAG, "setObjectToShare " + key + ": " + e.getMessage());
        }
    }

    /**
     * The value stored under the key, or null when there is none or it cannot be read back.
     */
    public static Object getObjectFromShare(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(SP_MD5, Context.MODE_PRIVATE);
        String text = sp.getString(key, null);
        if (text == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(
                new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)))) {
            return in.readObject();
        } catch (Exception e) {
            Log.e(TAG, "getObjectFromShare " + key + ": " + e.getMessage());
            return null;
        }
    }
}
