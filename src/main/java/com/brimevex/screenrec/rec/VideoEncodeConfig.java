/*
 * Holds the video encoder settings as plain serializable fields and builds the MediaFormat the
 * encoder is configured with. A null profile/level is kept as -1 in both ints, so toFormat can
 * leave those keys out.
 */
package com.brimevex.screenrec.rec;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.Serializable;

/**
 * Video settings handed to the recorder service as an Intent extra. The profile/level is kept as
 * two ints because {@link MediaCodecInfo.CodecProfileLevel} is not serializable.
 */
public class VideoEncodeConfig implements Serializable {
    final int width;
    final int height;
    final int bitrate;
    final int framerate;
    final int iframeInterval;
    final String codecName;
    final String mimeType;
    /** -1 when no profile/level was chosen. */
    final int profile;
    final int level;

    public VideoEncodeConfig(int width, int height, int bitrate, int framerate, int iframeInterval,
                             String codecName, String mimeType,
                             MediaCodecInfo.CodecProfileLevel codecProfileLevel) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.framerate = framerate;
        this.iframeInterval = iframeInterval;
        this.codecName = codecName;
        this.mimeType = mimeType;
        // Both fields become -1 together when no profile/level is given, which is the value
        // toFormat treats as absent.
        this.profile = codecProfileLevel == null ? -1 : codecProfileLevel.profile;
        this.level = codecProfileLevel == null ? -1 : codecProfileLevel.level;
    }

    MediaFormat toFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        // Surface colour format, because frames reach the encoder through its input surface rather
        // than through buffers, as VideoEncoder sets up.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
        // MediaFormat reads KEY_BIT_RATE in bits per second and KEY_I_FRAME_INTERVAL in seconds;
        // the values are passed through unchanged.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iframeInterval);
        // Profile and level are set only as a pair, so the encoder picks its own when either is
        // negative.
        if (profile >= 0 && level >= 0) {
            format.setInteger(MediaFormat.KEY_PROFILE, profile);
            format.setInteger(MediaFormat.KEY_LEVEL, level);
        }
        return format;
    }

    @Override
    public String toString() {
        return "VideoEncodeConfig{" + width + "x" + height + ", bitrate=" + bitrate
                + ", framerate=" + framerate + ", iframeInterval=" + iframeInterval
                + ", codecName='" + codecName + "', mimeType='" + mimeType + "'}";
    }
}
