package com.brimevex.screenrec.rec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

/**
 * Video encoder fed through its input surface (the virtual display draws into it).
 */
class VideoEncoder extends BaseEncoder {
    private final VideoEncodeConfig mConfig;
    private Surface mSurface;

    VideoEncoder(VideoEncodeConfig config) {
        super(config.codecName);
        this.mConfig = config;
    }

    @Override
    protected void onEncoderConfigured(MediaCodec encoder) {
        mSurface = encoder.createInputSurface();
    }

    @Override
    protected MediaFormat createMediaFormat() {
        return mConfig.toFormat();
    }

    Surface getInputSurface() {
        return mSurface;
    }

    /**
     * Ends the surface input; the encoder then flushes what it holds.
     */
    void signalEndOfInputStream() {
        try {
            getEncoder().signalEndOfInputStream();
        } catch (IllegalStateException e) {
            // encoder already stopped
        }
    }

    @Override
    public void release() {
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        super.release();
    }
}
