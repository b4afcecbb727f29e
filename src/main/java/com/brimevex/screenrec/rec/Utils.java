/*
 * Finds the encoders that handle a mime type and turns MediaCodecInfo constant values into their
 * field names and back. The encoder search walks the regular codec list, either on the caller's
 * thread or on a worker thread that posts the result to the main looper. Name lookups share four
 * lazily built SparseArray tables that map each constant value to its field name. Reflection fills
 * them from the public static int fields with a given prefix; the AVC and AAC tables are built
 * together on first use, the colour table separately.
 */
package com.brimevex.screenrec.rec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Encoder look-ups and the names of codec constants (profiles, levels, color formats).
 */
public class Utils {

    public interface Callback {
        void onResult(MediaCodecInfo[] infos);
    }

    /**
     * Looks the encoders up on a worker thread and answers on the main thread.
     */
    public static void findEncodersByTypeAsync(final String mimeType, final Callback callback) {
        // The handler is bound to the main looper, so the callback runs on the main thread
        // whichever thread calls this.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final MediaCodecInfo[] infos = findEncodersByType(mimeType);
            // The result is posted whole, and the callback gets an empty array, not null, when
            // nothing matches.
            main.post(() -> callback.onResult(infos));
        }, "FindEncoders").start();
    }

    /**
     * Encoders of the regular codec list that support the given mime type.
     */
    public static MediaCodecInfo[] findEncodersByType(String mimeType) {
        MediaCodecList codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        List<MediaCodecInfo> infos = new ArrayList<>();
        for (MediaCodecInfo info : codecList.getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            // Type names are compared ignoring case, and the break stops after the first match, so
            // an encoder listing the type twice is added only once.
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    infos.add(info);
                    break;
                }
            }
        }
        return infos.toArray(new MediaCodecInfo[0]);
    }

    /**
     * Value-to-name tables stay null until first use; initProfileLevels builds the three
     * profile/level tables and toHumanReadable builds the colour table.
     */
    private static SparseArray<String> sAVCProfiles;
    private static SparseArray<String> sAVCLevels;
    private static SparseArray<String> sAACProfiles;
    private static SparseArray<String> sColorFormats;

    /**
     * For example "AVCProfileHigh-AVCLevel31".
     */
    public static String avcProfileLevelToString(MediaCodecInfo.CodecProfileLevel avcProfileLevel) {
        initProfileLevels();
        // A value without a constant name falls back to bare hex digits with no 0x prefix, so a
        // level of 255 appears as "ff".
        String profile = sAVCProfiles.get(avcProfileLevel.profile, Integer.toHexString(avcProfileLevel.profile));
        String level = sAVCLevels.get(avcProfileLevel.level, Integer.toHexString(avcProfileLevel.level));
        return profile + '-' + level;
    }

    /**
     * Reads "AVCProfileX-AVCLevelY" (as avcProfileLevelToString writes it) or an AAC object name
     * such as "AACObjectLC"; null for anything else.
     */
    public static MediaCodecInfo.CodecProfileLevel toProfileLevel(String str) {
        if (str == null) {
            return null;
        }
        initProfileLevels();
        int profile = -1;
        int level = -1;
        if (str.startsWith("AVC")) {
            // For "AVCProfileHigh-AVCLevel31" the parts are the profile name and the level name;
            // with no dash, level stays -1 and null is returned.
            String[] parts = str.split("-");
            profile = keyOf(sAVCProfiles, parts[0]);
            if (parts.length > 1) {
                level = keyOf(sAVCLevels, parts[1]);
            }
        } else if (str.startsWith("AAC")) {
            profile = keyOf(sAACProfiles, str);
            // AAC names carry only a profile, so the level is set to 0 to pass the check below.
            level = 0;
        }
        // Unknown names, and strings starting with neither prefix, leave a -1 here.
        if (profile < 0 || level < 0) {
            return null;
        }
        MediaCodecInfo.CodecProfileLevel res = new MediaCodecInfo.CodecProfileLevel();
        res.profile = profile;
        res.level = level;
        return res;
    }

    /**
     * The CodecCapabilities constant name of a color format, e.g. "COLOR_FormatSurface".
     */
    public static String toHumanReadable(int colorFormat) {
        if (sColorFormats == null) {
            sColorFormats = constants(MediaCodecInfo.CodecCapabilities.class, "COLOR_");
        }
        // Unlike the profile names, unnamed colour formats get a 0x prefix.
        return sColorFormats.get(colorFormat, "0x" + Integer.toHexString(colorFormat));
    }

    /**
     * Linear scan for an exact, case-sensitive name match; returns the lowest key with that name,
     * or -1 when none has it.
     */
    private static int keyOf(SparseArray<String> names, String name) {
        for (int i = 0; i < names.size(); i++) {
            if (names.valueAt(i).equals(name)) {
                return names.keyAt(i);
            }
        }
        return -1;
    }

    private static void initProfileLevels() {
        if (sAVCProfiles != null) {
            return;
        }
        sAACProfiles = constants(MediaCodecInfo.CodecProfileLevel.class, "AACObject");
        sAVCLevels = constants(MediaCodecInfo.CodecProfileLevel.class, "AVCLevel");
        // sAVCProfiles is assigned last because its null check above is what marks the tables as
        // built.
        sAVCProfiles = constants(MediaCodecInfo.CodecProfileLevel.class, "AVCProfile");
    }

    private static SparseArray<String> constants(Class<?> clazz, String prefix) {
        SparseArray<String> res = new SparseArray<>();
        for (Field f : clazz.getFields()) {
            // getFields returns only public fields, inherited ones included; non-static fields,
            // non-int fields and names without the prefix are skipped.
            if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class
                    || !f.getName().startsWith(prefix)) {
                continue;
            }
            try {
                int value = f.getInt(null);
                // When two names share a value, the first one getFields yields is kept.
                if (res.get(value) == null) {
                    res.put(value, f.getName());
                }
            } catch (IllegalAccessException e) {
                // public constants only
            }
        }
        return res;
    }
}
