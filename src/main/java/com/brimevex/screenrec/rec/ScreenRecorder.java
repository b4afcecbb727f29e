/*
 * Records the screen and, when given an audio config, the microphone into one mp4 on its own
 * thread. start runs record: the video encoder is prepared, a virtual display draws into its input
 * surface, the microphone is prepared and the muxer is opened, then both encoders are drained
 * until quit. The muxer can start only once every track's format is known, so samples that arrive
 * earlier are copied into mPending and written when it starts. release tears everything down in
 * all cases, the file is deleted on any error, and the callback then gets onStop.
 */
package com.brimevex.screenrec.rec;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Records the screen (a virtual display drawing into the video encoder's surface) and, when an
 * audio config is given, the microphone, into one mp4 file. Runs on its own thread.
 */
public class ScreenRecorder {
    private static final String TAG = "ScreenRecorder";
    /**
     * Each dequeue waits at most 10 ms, so the loop notices quit within a short while.
     */
    private static final long TIMEOUT_US = 10_000;

    public interface Callback {
        /** Recording has begun (called on the recorder thread). */
        void onStart();

        /** Recording has ended; error is null on success (called on the recorder thread). */
        void onStop(Throwable error);
    }

    private final VideoEncodeConfig mVideoConfig;
    private final int mDpi;
    private final MediaProjection mProjection;
    private final String mDstPath;
    private final VideoEncoder mVideoEncoder;
    private final MicRecorder mAudioEncoder;
    private Callback mCallback;
    private volatile boolean mQuit;
    /**
     * Set by encoder callbacks, possibly from the microphone feeder thread; record turns it into
     * an exception on its next pass.
     */
    private volatile Exception mEncoderError;
    private Thread mThread;

    private VirtualDisplay mVirtualDisplay;
    private MediaMuxer mMuxer;
    private boolean mMuxerStarted;
    private MediaFormat mVideoFormat;
    private MediaFormat mAudioFormat;
    /**
     * -1 until startMuxerIfReady adds the tracks; the audio track stays -1 without a microphone.
     */
    private int mVideoTrack = -1;
    private int mAudioTrack = -1;
    private final List<Sample> mPending = new ArrayList<>();

    public ScreenRecorder(VideoEncodeConfig video, AudioEncodeConfig audio, int dpi,
                          MediaProjection projection, String dstPath) {
        mVideoConfig = video;
        mDpi = dpi;
        mProjection = projection;
        mDstPath = dstPath;
        mVideoEncoder = new VideoEncoder(video);
        mAudioEncoder = audio == null ? null : new MicRecorder(audio);
        Encoder.Callback onError = (encoder, e) -> mEncoderError = e;
        mVideoEncoder.setCallback(onError);
        if (mAudioEncoder != null) {
            mAudioEncoder.setCallback(onError);
        }
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public String getSavedPath() {
        return mDstPath;
    }

    public void start() {
        // One recording per recorder; a second start throws.
        if (mThread != null) {
            throw new IllegalStateException("already started");
        }
        mThread = new Thread(this::run, TAG);
        mThread.start();
    }

    /**
     * Asks the recorder to finish the file; onStop follows.
     */
    public void quit() {
        mQuit = true;
    }

    private void run() {
        Throwable error = null;
        try {
            record();
        } catch (Throwable e) {
            Log.e(TAG, "recording failed", e);
            error = e;
        } finally {
            // release may turn a failed muxer stop into the error when there was none before.
            error = release(error);
        }
        if (error != null) {
            // A failed recording leaves no partial file.
            new File(mDstPath).delete();
        }
        if (mCallback != null) {
            mCallback.onStop(error);
        }
    }

    private void record() throws IOException {
        mVideoEncoder.prepare();
        // The virtual display has the configured width and height and draws into the encoder's
        // input surface, so every frame shown goes to the encoder.
        mVirtualDisplay = mProjection.createVirtualDisplay(TAG + "-display",
                mVideoConfig.width, mVideoConfig.height, mDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                mVideoEncoder.getInputSurface(), null, null);
        if (mAudioEncoder != null) {
            mAudioEncoder.prepare();
        }
        mMuxer = new MediaMuxer(mDstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        if (mCallback != null) {
            mCallback.onStart();
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Each pass takes at most one buffer from each encoder.
        while (!mQuit) {
            if (mEncoderError != null) {
                throw new IllegalStateException(mEncoderError);
            }
            drain(mVideoEncoder.getEncoder(), true, info);
            if (mAudioEncoder != null) {
                drain(mAudioEncoder.getEncoder(), false, info);
            }
        }
        // After quit only the video encoder is ended and drained further.
        mVideoEncoder.signalEndOfInputStream();
        // Takes what the encoder still holds, until end of stream or a short while.
        long until = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < until) {
            if (drain(mVideoEncoder.getEncoder(), true, info)) {
                break;
            }
        }
        // Without a started muxer the file has no media, so it counts as an error and is deleted.
        if (!mMuxerStarted) {
            throw new IllegalStateException("no media was encoded");
        }
    }

    /**
     * Takes one output buffer (or format change) from the codec. Returns true at end of stream.
     */
    private boolean drain(MediaCodec codec, boolean video, MediaCodec.BufferInfo info) {
        int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
        // Each encoder reports its output format before its first data; both formats are needed
        // before the muxer can start.
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            if (video) {
                mVideoFormat = codec.getOutputFormat();
            } else {
                mAudioFormat = codec.getOutputFormat();
            }
            startMuxerIfReady();
            return false;
        }
        if (index < 0) {
            return false;
        }
        boolean eos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        // Codec config buffers are skipped because their data is already in the output format;
        // empty buffers are skipped too.
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
            ByteBuffer buffer = codec.getOutputBuffer(index);
            buffer.position(info.offset);
            buffer.limit(info.offset + info.size);
            if (mMuxerStarted) {
                mMuxer.writeSampleData(video ? mVideoTrack : mAudioTrack, buffer, info);
            } else {
                // Copied because the buffer goes back to the codec just below.
                mPending.add(new Sample(video, buffer, info));
            }
        }
        // Released in every case so the codec can reuse the buffer.
        codec.releaseOutputBuffer(index, false);
        return eos;
    }

    private void startMuxerIfReady() {
        // Example: with audio, a video format arriving first returns here and the later audio
        // format starts the muxer; without audio, the video format alone is enough.
        if (mMuxerStarted || mVideoFormat == null || (mAudioEncoder != null && mAudioFormat == null)) {
            return;
        }
        mVideoTrack = mMuxer.addTrack(mVideoFormat);
        mAudioTrack = mAudioEncoder == null ? -1 : mMuxer.addTrack(mAudioFormat);
        mMuxer.start();
        mMuxerStarted = true;
        // Pending samples are written in the order they arrived.
        for (Sample s : mPending) {
            mMuxer.writeSampleData(s.video ? mVideoTrack : mAudioTrack, s.data, s.info);
        }
        mPending.clear();
    }

    private Throwable release(Throwable error) {
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        // Safe before prepare: stop and release do nothing for an encoder that was never created.
        mVideoEncoder.stop();
        mVideoEncoder.release();
        if (mAudioEncoder != null) {
            mAudioEncoder.stop();
            mAudioEncoder.release();
        }
        if (mMuxer != null) {
            try {
                // MediaMuxer.stop throws on a muxer that never started, hence the check.
                if (mMuxerStarted) {
                    mMuxer.stop();
                }
            } catch (IllegalStateException e) {
                // The first error wins; a muxer failure is kept only when recording itself
                // succeeded.
                if (error == null) {
                    error = e;
                }
            }
            mMuxer.release();
            mMuxer = null;
        }
        return error;
    }

    /** An encoded buffer kept until the muxer has all its tracks. */
    private static final class Sample {
        final boolean video;
        final ByteBuffer data;
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        Sample(boolean video, ByteBuffer buffer, MediaCodec.BufferInfo src) {
            this.video = video;
            // Only the sample bytes are copied, so the kept info starts at offset 0 with the same
            // size, time and flags.
            this.data = ByteBuffer.allocate(src.size);
            this.data.put(buffer).flip();
            this.info.set(0, src.size, src.presentationTimeUs, src.flags);
        }
    }
}
