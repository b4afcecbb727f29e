package com.brimevex.screenrec.rec;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.util.Objects;

/**
 * An encoder created by codec name and configured from the format its subclass builds. It runs in
 * synchronous mode: the owner drains output through {@link #getEncoder()}.
 */
abstract class BaseEncoder implements Encoder {
    private final String mCodecName;
    private MediaCodec mEncoder;
    private Callback mCallback;

    BaseEncoder(String codecName) {
        this.mCodecName = codecName;
    }

    @Override
    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * Creates, configures and starts the codec.
     */
    @Override
    public void prepare() throws IOException {
        if (mEncoder != null) {
            throw new IllegalStateException("prepared!");
        }
        MediaFormat format = createMediaFormat();
        MediaCodec encoder = MediaCodec.createByCodecName(Objects.requireNonNull(mCodecName, "codec name"));
        try {
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            onEncoderConfigured(encoder);
            encoder.start();
        } catch (RuntimeException e) {
            encoder.release();
            throw e;
        }
        mEncoder = encoder;
    }

    /**
     * Called between configure and start; a surface-input encoder creates its surface here.
     */
    protected void onEncoderConfigured(MediaCodec encoder) {
    }

    protected abstract MediaFormat createMediaFormat();

    final MediaCodec getEncoder() {
        return Objects.requireNonNull(mEncoder, "doesn't prepare()");
    }

    final void notifyError(Exception e) {
        if (mCallback != null) {
            mCallback.onError(this, e);
        }
    }

    @Override
    public void stop() {
        if (mEncoder != null) {
            try {
                mEncoder.stop();
            } catch (IllegalStateException e) {
                // already stopped or in an error state
            }
        }
    }

    @Override
    public void release() {
        if (mEncoder != null) {
            mEncoder.release();
            mEncoder = null;
        }
    }
}
