/*
 * Pairs a microphone AudioRecord with an AudioEncoder. prepare opens the microphone, prepares the
 * encoder and starts a feeder thread that copies PCM into the encoder's input buffers, while the
 * owner drains the output through getEncoder. stop ends the feeder, then the microphone, then the
 * encoder; release frees the microphone and encoder.
 */
package com.brimevex.screenrec.rec;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Reads PCM from the microphone on its own thread and feeds it to an {@link AudioEncoder}.
 */
class MicRecorder implements Encoder {
    private static final String TAG = "MicRecorder";
    /**
     * 16-bit samples, so a frame is 2 bytes per channel, which feed uses to count frames.
     */
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    private final AudioEncoder mEncoder;
    private final int mSampleRate;
    private final int mChannelCount;
    private AudioRecord mMic;
    private Thread mFeeder;
    /**
     * Volatile because stop clears it on another thread while the feeder loop reads it.
     */
    private volatile boolean mFeeding;
    private Callback mCallback;

    MicRecorder(AudioEncodeConfig config) {
        mEncoder = new AudioEncoder(config);
        mSampleRate = config.sampleRate;
        mChannelCount = config.channelCount;
    }

    @Override
    public void setCallback(Callback callback) {
        mCallback = callback;
        mEncoder.setCallback(callback);
    }

    @Override
    public void prepare() throws IOException {
        // Any channel count other than 2 records mono.
        int channelConfig = mChannelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int minBytes = AudioRecord.getMinBufferSize(mSampleRate, channelConfig, ENCODING);
        if (minBytes <= 0) {
            throw new IOException("Bad audio values " + mSampleRate + "Hz, " + mChannelCount + " channel(s)");
        }
        // Twice the minimum buffer leaves headroom when the feeder is late; a minimum of 3584
        // bytes gives 7168.
        AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, channelConfig, ENCODING, minBytes * 2);
        if (mic.getState() != AudioRecord.STATE_INITIALIZED) {
            mic.release();
            throw new IOException("AudioRecord not initialized");
        }
        // If the encoder fails to prepare, the microphone is released and the exception goes on to
        // the caller.
        boolean encoderReady = false;
        try {
            mEncoder.prepare();
            encoderReady = true;
        } finally {
            if (!encoderReady) {
                mic.release();
            }
        }
        mMic = mic;
        // Recording starts only after the encoder is ready, so the feeder always has a codec to
        // fill.
        mMic.startRecording();
        mFeeding = true;
        mFeeder = new Thread(this::feed, TAG);
        mFeeder.start();
    }

    MediaCodec getEncoder() {
        return mEncoder.getEncoder();
    }

    /**
     * Each input buffer gets what the microphone gives; the time stamp follows the samples read.
     */
    private void feed() {
        MediaCodec codec = mEncoder.getEncoder();
        long startUs = System.nanoTime() / 1000;
        long frames = 0;
        int bytesPerFrame = 2 * mChannelCount;
        try {
            while (mFeeding) {
                // The 10 ms wait lets the loop recheck mFeeding when no input buffer is free.
                int index = codec.dequeueInputBuffer(10_000);
                if (index < 0) {
                    continue;
                }
                ByteBuffer buffer = codec.getInputBuffer(index);
                buffer.clear();
                int read = mMic.read(buffer, buffer.remaining());
                // A negative read is an error code; the buffer is queued empty so its index goes
                // back to the codec.
                if (read < 0) {
                    Log.w(TAG, "read error " + read);
                    read = 0;
                }
                // Time stamps follow the samples read, not the clock. Example: 44100 Hz stereo,
                // 4096 bytes read gives 1024 frames, so the next buffer is stamped 1024000000 /
                // 44100 = 23219 µs later.
                long ptsUs = startUs + frames * 1_000_000L / mSampleRate;
                frames += read / bytesPerFrame;
                codec.queueInputBuffer(index, 0, read, ptsUs, 0);
            }
        } catch (IllegalStateException e) {
            // An exception after stop cleared mFeeding counts as shutdown and is not reported.
            if (mFeeding && mCallback != null) {
                mCallback.onError(this, e);
            }
        }
    }

    @Override
    public void stop() {
        mFeeding = false;
        if (mFeeder != null) {
            try {
                // Waits at most 500 ms for the feeder, then stops the microphone and encoder
                // regardless.
                mFeeder.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mFeeder = null;
        }
        if (mMic != null) {
            mMic.stop();
        }
        mEncoder.stop();
    }

    @Override
    public void release() {
        if (mMic != null) {
            mMic.release();
            mMic = null;
        }
        mEncoder.release();
    }
}
