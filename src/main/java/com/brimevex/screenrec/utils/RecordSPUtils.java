/*
 * Keeps the screen recording settings in one private SharedPreferences file, with every value
 * stored as a string. Setters write String.valueOf of what they get, and getters parse the string
 * back, falling back to a default when it is missing or unparsable. initRecordSPUtils seeds only
 * missing keys and asks the codec list for the first AVC and AAC encoders, so settings already
 * chosen survive later calls.
 */
package com.brimevex.screenrec.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.brimevex.screenrec.rec.Utils;

/**
 * Recording settings. Values are stored as the strings the screens hand in; the getters parse
 * them. initRecordSPUtils fills in what is not stored yet.
 */
public class RecordSPUtils {

    private static final String PREFS = "screen_record_setting";

    public static final String video_resolution = "video_resolution";
    public static final String video_bitrate = "video_bitrate";
    public static final String video_framerate = "video_framerate";
    public static final String video_iframe = "video_iframe";
    public static final String video_codec = "video_codec";
    /**
     * initRecordSPUtils does not seed the video profile/level, so it reads null until something
     * stores it.
     */
    public static final String avc_profle = "avc_profile";
    public static final String audio_codec = "audio_codec";
    public static final String audio_bitrate = "audio_bitrate";
    public static final String audio_samplerate = "audio_samplerate";
    public static final String audio_channel = "audio_channel_count";
    public static final String aac_profile = "aac_profile";
    public static final String orientation = "orientation";
    public static final String open_audio = "open_audio_record";

    /** Software encoders every device has since Android 10; used when the codec list names none. */
    static final String DEFAULT_AVC_ENCODER = "c2.android.avc.encoder";
    static final String DEFAULT_AAC_ENCODER = "c2.android.aac.encoder";

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Seeds defaults for every setting not stored yet: 1280x720, 2000 kbps, 30 fps, I-frame every
     * second, the first AVC and AAC encoders found, 128 kbps 44.1 kHz mono AAC-LC, portrait,
     * audio on.
     */
    public static void initRecordSPUtils(Context context) {
        SharedPreferences sp = sp(context);
        // All defaults go into one editor and are written by a single apply, which commits
        // asynchronously.
        SharedPreferences.Editor editor = sp.edit();
        putIfAbsent(sp, editor, video_resolution, "1280x720");
        putIfAbsent(sp, editor, video_bitrate, "2000");
        putIfAbsent(sp, editor, video_framerate, "30");
        putIfAbsent(sp, editor, video_iframe, "1");
        // The codec list is queried synchronously on the calling thread, and only when the key is
        // missing.
        if (!sp.contains(video_codec)) {
            editor.putString(video_codec, firstEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, DEFAULT_AVC_ENCODER));
        }
        if (!sp.contains(audio_codec)) {
            editor.putString(audio_codec, firstEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, DEFAULT_AAC_ENCODER));
        }
        putIfAbsent(sp, editor, audio_bitrate, "128");
        putIfAbsent(sp, editor, audio_samplerate, "44100");
        putIfAbsent(sp, editor, audio_channel, "1");
        putIfAbsent(sp, editor, aac_profile, String.valueOf(MediaCodecInfo.CodecProfileLevel.AACObjectLC));
        putIfAbsent(sp, editor, orientation, "0");
        putIfAbsent(sp, editor, open_audio, "true");
        editor.apply();
    }

    private static void putIfAbsent(SharedPreferences sp, SharedPreferences.Editor editor, String key, String value) {
        if (!sp.contains(key)) {
            editor.putString(key, value);
        }
    }

    private static String firstEncoder(String mime, String fallback) {
        MediaCodecInfo[] infos = Utils.findEncodersByType(mime);
        // The first encoder in codec-list order is taken; an empty list falls back to the fixed
        // name.
        return infos.length > 0 ? infos[0].getName() : fallback;
    }

    public static void setObjectByKey(Context context, String key, Object value) {
        // Everything is stored through String.valueOf, so true becomes "true" and a null value
        // becomes the string "null".
        sp(context).edit().putString(key, String.valueOf(value)).apply();
    }

    private static String getString(Context context, String key) {
        return sp(context).getString(key, null);
    }

    /**
     * Trims and parses the stored string; missing or non-numeric values give def, so " 30 " reads
     * as 30 but "30fps" reads as def.
     */
    private static int getInt(Context context, String key, int def) {
        String value = getString(context, key);
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** "WxH" with the long side first, e.g. "1280x720"; empty when nothing is stored. */
    public static String getVideoResolution(Context context) {
        String value = getString(context, video_resolution);
        return value == null ? "" : value;
    }

    /**
     * The string is stored as given, with no check of the WxH form that getVideoResolution
     * documents.
     */
    public static void setVideoResolution(Context context, String resolution) {
        setObjectByKey(context, video_resolution, resolution);
    }

    /** kbps */
    public static int getVideoBitrate(Context context) {
        // Missing or unparsable values give 0, as they also do for framerate, audio bitrate,
        // sample rate and channel count.
        return getInt(context, video_bitrate, 0);
    }

    /**
     * Stored unparsed; a value that is not an integer makes getVideoBitrate return 0.
     */
    public static void setVideoBitrate(Context context, String bitrate) {
        setObjectByKey(context, video_bitrate, bitrate);
    }

    public static int getVideoFramerate(Context context) {
        return getInt(context, video_framerate, 0);
    }

    public static void setVideoFramerate(Context context, String framerate) {
        setObjectByKey(context, video_framerate, framerate);
    }

    /** 0 portrait, 1 landscape. */
    public static int getOrientation(Context context) {
        // Unparsable values also read as 0, portrait.
        return getInt(context, orientation, 0);
    }

    public static void setOrientation(Context context, String value) {
        setObjectByKey(context, orientation, value);
    }

    public static boolean isOpenAudioRecord(Context context) {
        // Boolean.parseBoolean gives false for null and for any text other than "true" in any
        // case, so an unset key means audio off.
        return Boolean.parseBoolean(getString(context, open_audio));
    }

    public static void setOpenAudioRecord(Context context, boolean open) {
        setObjectByKey(context, open_audio, open);
    }

    /** null when no encoder is stored. */
    public static String getVideoCodec(Context context) {
        return getString(context, video_codec);
    }

    public static int getIFrameInterval(Context context) {
        // Defaults to 1 rather than 0 when unset, matching the seeded value.
        return getInt(context, video_iframe, 1);
    }

    /** e.g. "AVCProfileHigh-AVCLevel31"; null means the encoder's default. */
    public static String getVideoProfileLevel(Context context) {
        // Returned as stored; Utils.toProfileLevel can turn this string back into a
        // CodecProfileLevel.
        return getString(context, avc_profle);
    }

    /** null when no encoder is stored. */
    public static String getAudioCodec(Context context) {
        return getString(context, audio_codec);
    }

    /** kbps */
    public static int getAudioBitrate(Context context) {
        return getInt(context, audio_bitrate, 0);
    }

    public static int getAudioSampleRate(Context context) {
        return getInt(context, audio_samplerate, 0);
    }

    public static int getAudioChannelCount(Context context) {
        return getInt(context, audio_channel, 0);
    }

    public static int getAudioProfile(Context context) {
        // An unset or unparsable profile falls back to AAC-LC, the seeded default.
        return getInt(context, aac_profile, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
    }
}
