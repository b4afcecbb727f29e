/*
 * Encoder that takes its media format from the given AudioEncodeConfig and passes that config's
 * codecName to the base encoder constructor.
 */
package com.brimevex.screenrec.rec;

import android.media.MediaFormat;

class AudioEncoder extends BaseEncoder {
    private final AudioEncodeConfig mConfig;

    AudioEncoder(AudioEncodeConfig config) {
        super(config.codecName);
        mConfig = config;
    }

    @Override
    protected MediaFormat createMediaFormat() {
        return mConfig.toFormat();
    }
}
