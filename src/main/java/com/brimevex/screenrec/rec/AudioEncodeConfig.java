/*
 * Carries the audio encoder settings as final fields in a Serializable, and toFormat turns them
 * into the MediaFormat an encoder is configured with.
 */
package com.brimevex.screenrec.rec;

import android.media.MediaFormat;

import java.io.Serializable;

/**
 * Audio settings handed to the recorder service as an Intent extra.
 */
public class AudioEncodeConfig implements Serializable {
    final String codecName;
    final String mimeType;
    final int bitRate;
    final int sampleRate;
    final int channelCount;
    /**
     * Written as KEY_AAC_PROFILE, so it only means something for an AAC mime type.
     */
    final int profile;

    public AudioEncodeConfig(String codecName, String mimeType,
                             int bitRate, int sampleRate, int channelCount, int profile) {
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.bitRate = bitRate;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.profile = profile;
    }

    /**
     * codecName is not part of the format; only mime type, sample rate, channel count, AAC profile
     * and bit rate go in.
     */
    MediaFormat toFormat() {
        MediaFormat format = MediaFormat.createAudioFormat(mimeType, sampleRate, channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, profile);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        return format;
    }

    @Override
    public String toString() {
        return "AudioEncodeConfig{codecName='" + codecName + "', mimeType='" + mimeType
                + "', bitRate=" + bitRate + ", sampleRate=" + sampleRate
                + ", channelCount=" + channelCount + ", profile=" + profile + '}';
    }
}
