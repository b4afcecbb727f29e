/*
 * Re-encodes the video track of a local file to H.264 through a GL surface path, lets a listener
 * draw on each decoded frame, and writes the result plus the source's compressed audio samples
 * into an MP4. start reads the track formats on the caller's thread and launches a decode thread.
 * That thread builds the decoder, encoder and EGL surfaces, then spawns an encode thread that
 * drains encoder output into the muxer. When the encoder reports its output format, the encode
 * thread adds the tracks, starts the muxer and only then launches an audio thread. All threads
 * share one MediaInfo, poll the caller's interrupt flag and take its lock around muxer writes;
 * whichever of audio or video finishes last releases everything and reports to the listener.
 */
package com.brimevex.water.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Each start call builds its own MediaInfo, so the run state lives there; the only instance field
 * that changes is markBitmap, which the decode thread sets to null.
 */
public class VideoGPUComposer {
    /**
     * Pulls encoded H.264 buffers out of the encoder and writes them to the muxer. It is also
     * where the muxer gets its tracks and is started, because the encoder's output format is known
     * only once the encoder reports it.
     */
    private class VideoEncodeAndComposeThread extends Thread{
        /**
         * Must be set before start(); if it is null, run returns at once and no finish callback is
         * made.
         */
        public MediaInfo mediaInfo = null;

        @Override
        public void run() {
            if(mediaInfo == null)
                return;

            try {
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                int index = 0;
                while (true){
                    if(mediaInfo.isComposeInterruptRequested != null &&
                            mediaInfo.isComposeInterruptRequested.get() == true)
                        break;

                    // KDefaultTimeout is in microseconds here, so the loop comes back to the
                    // interrupt check often while the encoder has nothing ready.
                    index = mediaInfo.videoEncoder.dequeueOutputBuffer(bufferInfo,
                            KDefaultTimeout);

                    if(index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
                        continue;

                    // The format-changed status comes before the first encoded buffer; tracks can
                    // be added only before muxer.start(), so this branch must run before any
                    // writeSampleData below.
                    if(index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        mediaInfo.videoEncoderOutputFormat = mediaInfo.videoEncoder.getOutputFormat();
                        if(mediaInfo.videoEncoderOutputFormat != null)
                            mediaInfo.videoTrackIndexMuxer = mediaInfo.mediaMuxer.addTrack(mediaInfo.videoEncoderOutputFormat);
                        else
                            mediaInfo.isVideoDecodeFinished.getAndSet(true);

                        // The audio format is taken as is from the extractor, so audio is copied
                        // without re-encoding; with no audio track the audio side is marked
                        // finished up front.
                        if(mediaInfo.audioTrackFormat != null)
                            mediaInfo.audioTrackIndexMuxer = mediaInfo.mediaMuxer.addTrack(mediaInfo.audioTrackFormat);
                        else
                            mediaInfo.isAudioComposeFinished.getAndSet(true);

                        // Pixels are not rotated (the decoder format is given rotation 0), so the
                        // source angle is carried over as a container hint; a clip tagged 90 keeps
                        // a 90 hint.
                        mediaInfo.mediaMuxer.setOrientationHint(mediaInfo.videoRotationAngle);
                        mediaInfo.mediaMuxer.start();

                        // The audio thread is created only after muxer.start(), because writes to
                        // an unstarted muxer fail. The started flag is set first so that
                        // onVideoComposeFinished waits for audio before releasing the muxer.
                        if(mediaInfo.audioTrackIndexExtractor>=0) {
                            mediaInfo.isAudioComposeStarted.getAndSet(true);
                            mediaInfo.audioExtractAndMuxThread = new AudioExtractAndMuxThread();
                            mediaInfo.audioExtractAndMuxThread.mediaInfo = mediaInfo;
                            mediaInfo.audioExtractAndMuxThread.start();
                        }

                        continue;
                    }

                    // Drains every ready buffer before going back to the interrupt check; a
                    // negative status such as try-again-later ends this inner loop.
                    while (index >= 0){
                        ByteBuffer encodeOutputBuffer = mediaInfo.videoEncoder.getOutputBuffer(index);
                        // This video thread and the audio thread write to one muxer. Every
                        // writeSampleData call holds this lock, so the two never interleave inside
                        // the muxer. A failed write ends the run, which is then reported as
                        // interrupted.
                        mediaInfo.mediaMuxerLock.lock();
                        try{
                            mediaInfo.mediaMuxer.writeSampleData(mediaInfo.videoTrackIndexMuxer,
                                    encodeOutputBuffer, bufferInfo);
                        }catch (Exception ex){
                            ex.printStackTrace();
                            throw ex;
                        }
                        finally {
                            mediaInfo.mediaMuxerLock.unlock();
                        }

                        // Hands the buffer back to the encoder; render is false because encoder
                        // output goes to the muxer, not to a surface.
                        mediaInfo.videoEncoder.releaseOutputBuffer(index, false);

                        index = mediaInfo.videoEncoder.dequeueOutputBuffer(bufferInfo,
                                KDefaultTimeout);
                    }

                    // bufferInfo holds the flags of the last dequeued buffer; the end-of-stream
                    // flag appears after the decode thread calls signalEndOfInputStream.
                    if((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0){
                        mediaInfo.isVideoComposeFinished.getAndSet(true);
                        break;
                    }
                }//end while true
            }catch (Exception ex){
                ex.printStackTrace();
                // Raises the interrupt flag so the other threads stop and the final callback
                // becomes onInterrupt; the finally block then does the shared finish step.
                onVideoComposeException(mediaInfo, ex);
            }
            finally {
                onVideoComposeFinished(mediaInfo);
            }
        }
    }

    /**
     * Copies compressed audio samples from the source straight into the muxer, with no decoding.
     * It is only started by the encode thread once the muxer is running.
     */
    private class AudioExtractAndMuxThread extends Thread{
        public MediaInfo mediaInfo = null;

        @Override
        public void run() {
            if(mediaInfo == null)
                return;

            try{
                mediaInfo.isAudioComposeStarted.getAndSet(true);
                // A separate extractor is opened because the one used in start is already released
                // and the video extractor's read position belongs to the decode thread.
                mediaInfo.audioExtractor = new MediaExtractor();
                mediaInfo.audioExtractor.setDataSource(mediaInfo.sourceFilePath);
                mediaInfo.audioExtractor.selectTrack(mediaInfo.audioTrackIndexExtractor);
                while (true){
                    if(mediaInfo.isComposeInterruptRequested != null &&
                            mediaInfo.isComposeInterruptRequested.get() == true)
                        break;

                    // Each sample is read into a fresh buffer of KDefaultByteBufferSize (32 KiB),
                    // so every audio sample is expected to fit in that size.
                    ByteBuffer inputBuffer = ByteBuffer.allocate(KDefaultByteBufferSize);
                    int sampleSize = mediaInfo.audioExtractor.readSampleData(inputBuffer, 0);
                    // A negative size means the audio track has no more samples; the loop exits
                    // normally and the finally block reports audio as finished.
                    if(sampleSize < 0)
                        break;

                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    // Timestamp and flags are copied unchanged from the extractor, so audio keeps
                    // the source timing next to the re-encoded video.
                    bufferInfo.presentationTimeUs = mediaInfo.audioExtractor.getSampleTime();
                    bufferInfo.offset = 0;
                    bufferInfo.size = sampleSize;
                    bufferInfo.flags = mediaInfo.audioExtractor.getSampleFlags();

                    mediaInfo.mediaMuxerLock.lock();
                    try{
                        mediaInfo.mediaMuxer.writeSampleData(mediaInfo.audioTrackIndexMuxer,
                                inputBuffer, bufferInfo);
                    }catch (Exception ex){
                        // A failed audio write is only logged; the loop goes on with the next
                        // sample, unlike the video side, which ends its run.
                        ex.printStackTrace();
                    }
                    finally {
                        mediaInfo.mediaMuxerLock.unlock();
                    }

                    mediaInfo.audioExtractor.advance();
                }
            }catch (Exception ex){
                ex.printStackTrace();
                onAudioComposeException(mediaInfo, ex);
            }
            finally {
                onAudioComposeFinished(mediaInfo);
            }
        }
    }

    /**
     * Sets up the codecs and GL surfaces, then feeds compressed video samples to the decoder,
     * draws each decoded frame with the listener's overlay onto the encoder's input surface, and
     * at the end signals end of stream to the encoder.
     */
    private class VideoExtractAndDecodeThread extends Thread{
        public MediaInfo mediaInfo = null;

        @Override
        public void run() {
            if(mediaInfo == null)
                return;

            try{
                mediaInfo.videoExtractor = new MediaExtractor();
                mediaInfo.videoExtractor.setDataSource(mediaInfo.sourceFilePath);
                mediaInfo.videoExtractor.selectTrack(mediaInfo.videoTrackIndexExtractor);

                MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
                // Asks for an encoder that supports AVC at the source width and height; if none is
                // listed, the platform's default AVC encoder is used.
                String encoderName = mediaCodecList.findEncoderForFormat(MediaFormat.createVideoFormat(
                        MediaFormat.MIMETYPE_VIDEO_AVC, mediaInfo.videoWidth, mediaInfo.videoHeight));
                if(encoderName != null)
                    mediaInfo.videoEncoder = MediaCodec.createByCodecName(encoderName);
                else
                    mediaInfo.videoEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);

                // The encoder must be configured before createInputSurface, which MediaCodec only
                // allows between configure and start.
                configureEncoder(mediaInfo);

                mediaInfo.videoEncodeInputSurface = new InputSurface(mediaInfo.videoEncoder.createInputSurface());
                // The encoder surface's EGL context is made current before the decoder's
                // OutputSurface is built, so that surface is created with this context current.
                mediaInfo.videoEncodeInputSurface.makeCurrent();

                // The decoder is matched to the source track's own format; the fallback assumes
                // the source is AVC.
                String decoderName = mediaCodecList.findDecoderForFormat(mediaInfo.videoTrackFormat);
                if(decoderName != null)
                    mediaInfo.videoDecoder = MediaCodec.createByCodecName(decoderName);
                else
                    mediaInfo.videoDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);

                mediaInfo.videoDecodeOutputSurface = new OutputSurface(mediaInfo.videoWidth,
                        mediaInfo.videoHeight, false);
                // Clears rotation so the decoder does not rotate its output; orientation is kept
                // only through the muxer hint set on the encode thread.
                mediaInfo.videoTrackFormat.setInteger("rotation-degrees",0);
                mediaInfo.videoDecoder.configure(mediaInfo.videoTrackFormat,
                        mediaInfo.videoDecodeOutputSurface.getSurface(), null, 0);

                markBitmap = null;
                // Called once per drawn frame; it returns true only if the listener says it drew
                // on the canvas. The MediaInfo is passed as an opaque Object, which the listener
                // can hand back to getCurrentFrameBitmap.
                mediaInfo.renderDrawListener = new TextureBitmapOverlayRender.OnOverlayDrawListener() {
                    @Override
                    public boolean onOverlayDraw(Canvas canvas, int markIndex) {
                        if(mediaInfo.listener != null){
                            //把每一帧的画布交给监听器，以便进行其他图像处理
                            return mediaInfo.listener.onFrameBitmapProcess(mediaInfo.sourceFilePath,
                                    mediaInfo.targetFilePath, canvas,
                                    mediaInfo.videoRotationAngle != 0 ? true :false, mediaInfo);
                        }
                        return false;
                    }
                };

                // Both codecs start before the encode thread exists, and the EGL context is
                // released afterwards; each frame makes it current again and releases it after
                // swapBuffers.
                mediaInfo.videoEncoder.start();
                mediaInfo.videoDecoder.start();
                mediaInfo.videoEncodeInputSurface.releaseEGLContext();

                // The encode thread drains encoder output at the same time as this loop feeds
                // frames into the encoder.
                mediaInfo.videoEncodeAndComposeThread = new VideoEncodeAndComposeThread();
                mediaInfo.videoEncodeAndComposeThread.mediaInfo = mediaInfo;
                mediaInfo.videoEncodeAndComposeThread.start();

                boolean isInputEnd = false;
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                MediaCodec.BufferInfo sampleBufferInfo = null;
                while (!isInputEnd) {
                    if(mediaInfo.isComposeInterruptRequested != null &&
                            mediaInfo.isComposeInterruptRequested.get() == true)
                        break;

                    // Each round queues at most one compressed sample, then takes whatever decoded
                    // output is ready at that moment.
                    int index = mediaInfo.videoDecoder.dequeueInputBuffer(KDefaultTimeout);
                    if (index >= 0) {
                        ByteBuffer inputBuffer = mediaInfo.videoDecoder.getInputBuffer(index);
                        int sampleSize = mediaInfo.videoExtractor.readSampleData(inputBuffer, 0);
                        if (sampleSize < 0) {
                            // An empty buffer flagged end-of-stream tells the decoder there is no
                            // more input; the full drain below then follows in the same round.
                            mediaInfo.videoDecoder.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            isInputEnd = true;
                            mediaInfo.isVideoDecodeFinished.getAndSet(true);
                        } else {
                            long decodePTSUs = mediaInfo.videoExtractor.getSampleTime();

                            mediaInfo.videoDecoder.queueInputBuffer(index, 0, sampleSize, decodePTSUs, 0);
                            index = mediaInfo.videoDecoder.dequeueOutputBuffer(bufferInfo, KDefaultTimeout);

                            // These status codes are skipped on purpose; output not taken here is
                            // picked up in a later round or by drainDecoderOutput.
                            if(index == MediaCodec.INFO_TRY_AGAIN_LATER)
                                ;
                            else if(index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
                                ;
                            else if(index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
                                ;
                            else{
                                while (index >= 0){
                                    sampleBufferInfo = new MediaCodec.BufferInfo();
                                    sampleBufferInfo.offset = 0;
                                    sampleBufferInfo.size = sampleSize;
                                    sampleBufferInfo.flags = mediaInfo.videoExtractor.getSampleFlags();
                                    sampleBufferInfo.presentationTimeUs = mediaInfo.videoExtractor.getSampleTime();

                                    // A zero-size output buffer, such as a bare end-of-stream
                                    // marker, is released without rendering; rendering sends the
                                    // frame to the OutputSurface texture.
                                    boolean isDoRender = bufferInfo.size != 0;
                                    mediaInfo.videoDecoder.releaseOutputBuffer(index, isDoRender);
                                    if(isDoRender){
                                        // Order matters: make the context current, wait for the
                                        // frame, draw it with the overlay, stamp the time, swap to
                                        // submit it to the encoder, release the context. The time
                                        // is converted from microseconds to nanoseconds, e.g.
                                        // 33,366 us becomes 33,366,000 ns.
                                        mediaInfo.videoEncodeInputSurface.makeCurrent();
                                        mediaInfo.videoDecodeOutputSurface.awaitNewImage();
                                        mediaInfo.videoDecodeOutputSurface.drawImage(0,
                                                mediaInfo.renderDrawListener);
                                        mediaInfo.videoEncodeInputSurface.setPresentationTime(bufferInfo.presentationTimeUs * 1000L);
                                        mediaInfo.videoEncodeInputSurface.swapBuffers();
                                        mediaInfo.videoEncodeInputSurface.releaseEGLContext();
                                    }

                                    index = mediaInfo.videoDecoder.dequeueOutputBuffer(bufferInfo, KDefaultTimeout);
                                }//end while
                            }//end if else

                            // The extractor moves to the next sample only after the current one
                            // has been queued to the decoder.
                            mediaInfo.videoExtractor.advance();
                        }

                        // After end of input, every remaining frame is drained and drawn before
                        // the encoder is told its input has ended, so no decoded frame is lost.
                        if(isInputEnd){
                            drainDecoderOutput(mediaInfo, bufferInfo, true);
                            mediaInfo.videoEncoder.signalEndOfInputStream();
                        }
                    } else {
                        // With no free input buffer, whatever output is ready is drained without
                        // waiting, so the decoder can free input buffers for the next round.
                        drainDecoderOutput(mediaInfo, bufferInfo, false);
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
                try{
                    // Tries to end the encoder's input so the encode thread can reach end of
                    // stream and run its own finish step.
                    mediaInfo.videoEncoder.signalEndOfInputStream();
                }catch (Exception ex1){
                    ex1.printStackTrace();
                }
                onVideoComposeException(mediaInfo, ex);
                // Without an encode thread nothing else would release the codecs or tell the
                // listener, so the compose is finished (as interrupted) here.
                if(mediaInfo.videoEncodeAndComposeThread == null)
                    onVideoComposeFinished(mediaInfo);
            }
        }
    }

    /**
     * Per-run state shared by start, the three threads and the finish callbacks; its fields are
     * written on several threads, and only the AtomicBoolean flags and the muxer lock coordinate
     * them.
     */
    private class MediaInfo{
        public String sourceFilePath;
        public String targetFilePath;
        /**
         * Whole seconds: KEY_DURATION in microseconds is divided as a long before it becomes a
         * float, so 12,500,000 us becomes 12.0.
         */
        public float duration;

        public EComposeQualityType qualityType;
        public MediaFormat videoTrackFormat;
        public String videoTrackMIMEType;
        public int videoWidth;
        public int videoHeight;
        public int videoColorFormat;
        public float videoFrameRate;
        public int videoRotationAngle;
        public int videoBitRate;
        public int videoFrameInterval;
        public int videoFrameSize;  //width * height, px
        public MediaFormat audioTrackFormat;

        /**
         * Held around every writeSampleData call from the video and audio threads.
         */
        public ReentrantLock mediaMuxerLock = new ReentrantLock();
        public MediaExtractor videoExtractor;
        public MediaCodec videoEncoder;
        public MediaFormat videoEncoderOutputFormat;
        public int videoTrackIndexExtractor = -1;
        public int videoTrackIndexMuxer = -1;
        public MediaCodec videoDecoder;
        public InputSurface videoEncodeInputSurface;
        public OutputSurface videoDecodeOutputSurface;
        public MediaMuxer mediaMuxer;
        public MediaExtractor audioExtractor;
        public int audioTrackIndexExtractor = -1;
        public int audioTrackIndexMuxer = -1;

        public long timeStart;
        /**
         * Owned by the caller and may be null; the exception handlers create a raised flag in that
         * case so the final report is onInterrupt.
         */
        public AtomicBoolean isComposeInterruptRequested;
        /**
         * Set only when an audio track exists and the muxer has started; while false, finishing
         * video alone ends the run.
         */
        public AtomicBoolean isAudioComposeStarted = new AtomicBoolean(false);
        public AtomicBoolean isVideoDecodeFinished = new AtomicBoolean(false);
        public AtomicBoolean isAudioComposeFinished = new AtomicBoolean(false);
        public AtomicBoolean isVideoComposeFinished = new AtomicBoolean(false);
        /**
         * Flipped by compareAndSet in the finish callbacks, so resources are released and the
         * listener told at most once even when audio and video end at the same moment.
         */
        public AtomicBoolean isContextReleased = new AtomicBoolean(false);

        public TextureBitmapOverlayRender.OnOverlayDrawListener renderDrawListener;

        public Context applicationContext;
        public OnComposerStateListener listener;

        public VideoExtractAndDecodeThread videoExtractAndDecodeThread;
        public VideoEncodeAndComposeThread videoEncodeAndComposeThread;
        public AudioExtractAndMuxThread audioExtractAndMuxThread;
    }

    public enum EComposeQualityType{
        EQualityLow,
        EQualityNormal,
        EQualityHigh
    }

    /**
     * Dequeue timeout for MediaCodec calls, which take microseconds.
     */
    private final static long KDefaultTimeout = 500;
    /**
     * Size of each buffer the audio thread allocates for one compressed sample.
     */
    private final int KDefaultByteBufferSize = 32 * 1024;
    private Bitmap markBitmap = null;

    public VideoGPUComposer(){}

    /**
     *
     * @param context 上下文，内部保存其ApplicationContext
     * @param sourceFilePath 原始视频文件路径，必须是真实存在的文件，Asset形式的文件请先转储
     * @param targetFilePath 压制后生成的目标视频文件路径
     * @param qualityType 画质类型，用来在压制过程中平衡质量和性能
     * @param isComposeInterruptRequested 用来打断压制动作
     * @param listener 视频压制过程监听器
     * @return 是否开始压制成功
     */
    public boolean start(Context context, String sourceFilePath, String targetFilePath,
                           EComposeQualityType qualityType,
                           AtomicBoolean isComposeInterruptRequested,
                           OnComposerStateListener listener){

        // false means nothing was started and no listener callback will come; this covers null
        // arguments, a missing source file, a muxer that could not be created and a source without
        // a usable video track.
        if(context == null || sourceFilePath == null || targetFilePath == null ||
                listener == null)
            return false;

        File sourceFile = new File(sourceFilePath);
        if(!sourceFile.exists())
            return false;

        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.timeStart = System.currentTimeMillis();
        mediaInfo.applicationContext = context.getApplicationContext();
        mediaInfo.sourceFilePath = sourceFilePath;
        mediaInfo.targetFilePath = targetFilePath;
        mediaInfo.qualityType = qualityType;
        mediaInfo.isComposeInterruptRequested = isComposeInterruptRequested;
        mediaInfo.listener = listener;

        try{
            File targetFile = new File(targetFilePath);
            // A target path without a parent directory makes getParentFile return null; the
            // exception is caught, the muxer stays null and start returns false.
            targetFile.getParentFile().mkdirs();
            mediaInfo.mediaMuxer = new MediaMuxer(mediaInfo.targetFilePath,
                    MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        if(mediaInfo.mediaMuxer == null)
            return false;

        // A null quality falls back to Normal, which caps the bitrate at 8 times the frame's pixel
        // count.
        if(mediaInfo.qualityType == null)
            mediaInfo.qualityType = EComposeQualityType.EQualityNormal;

        MediaExtractor mediaExtractor = null;
        try{
            mediaExtractor = new MediaExtractor();
            mediaExtractor.setDataSource(mediaInfo.sourceFilePath);
            int trackCount = mediaExtractor.getTrackCount();
            if(trackCount <= 0){
                mediaInfo.mediaMuxer.release();
                return false;
            }

            // If a file has several tracks of one kind, the last one of each kind is used.
            for (int i = 0;  i < trackCount; i++){
                MediaFormat mediaFormat = mediaExtractor.getTrackFormat(i);
                String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                if(mime.startsWith("audio/")){
                    mediaInfo.audioTrackIndexExtractor = i;
                    mediaInfo.audioTrackFormat = mediaFormat;
                }
                else if(mime.startsWith("video/")){
                    mediaInfo.videoTrackIndexExtractor = i;
                    mediaInfo.videoTrackFormat = mediaFormat;

                    if(mediaFormat.containsKey(MediaFormat.KEY_DURATION))
                        mediaInfo.duration = mediaFormat.getLong(MediaFormat.KEY_DURATION)/ 1000000;
                    if(mediaFormat.containsKey(MediaFormat.KEY_MIME))
                        mediaInfo.videoTrackMIMEType = mediaFormat.getString(MediaFormat.KEY_MIME);
                    if(mediaFormat.containsKey(MediaFormat.KEY_WIDTH))
                        mediaInfo.videoWidth = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
                    if(mediaFormat.containsKey(MediaFormat.KEY_HEIGHT))
                        mediaInfo.videoHeight = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    if(mediaFormat.containsKey(MediaFormat.KEY_ROTATION))
                        mediaInfo.videoRotationAngle = mediaFormat.getInteger(MediaFormat.KEY_ROTATION);
                    if(mediaFormat.containsKey(MediaFormat.KEY_FRAME_RATE))
                        mediaInfo.videoFrameRate = mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                    if(mediaFormat.containsKey(MediaFormat.KEY_BIT_RATE))
                        mediaInfo.videoBitRate = mediaFormat.getInteger(MediaFormat.KEY_BIT_RATE);
                    if(mediaFormat.containsKey(MediaFormat.KEY_COLOR_FORMAT))
                        mediaInfo.videoColorFormat = mediaFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                    if(mediaFormat.containsKey(MediaFormat.KEY_I_FRAME_INTERVAL))
                        mediaInfo.videoFrameInterval = mediaFormat.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL);
                }
            }

            // A video track with a known positive width and height is required, because the
            // encoder format and bitrate caps are built from them.
            if(mediaInfo.videoTrackIndexExtractor < 0 || mediaInfo.videoWidth <= 0 ||
                    mediaInfo.videoHeight <= 0){
                mediaInfo.mediaMuxer.release();
                return false;
            }

            mediaInfo.videoFrameSize = mediaInfo.videoWidth * mediaInfo.videoHeight;}
        catch (Exception ex){
            ex.printStackTrace();
            mediaInfo.mediaMuxer.release();
            return false;
        }finally {
            // This extractor only reads formats; each worker thread opens its own extractor on the
            // source file.
            if(mediaExtractor != null)
                mediaExtractor.release();
        }

        if(mediaInfo.videoTrackIndexExtractor >= 0){
            mediaInfo.videoExtractAndDecodeThread = new VideoExtractAndDecodeThread();
            mediaInfo.videoExtractAndDecodeThread.mediaInfo = mediaInfo;
            mediaInfo.videoExtractAndDecodeThread.start();
        }

        // true only means the decode thread is running; the result arrives later through onFinish
        // or onInterrupt on a worker thread.
        return true;
    }

    /**
     * Reads back a region of the current decoded frame. argMediaInfo must be the object passed to
     * onFrameBitmapProcess; anything else, or a run whose OutputSurface is not yet built, gives
     * null.
     */
    public Bitmap getCurrentFrameBitmap(Object argMediaInfo, final ByteBuffer byteBuffer, final Bitmap bitmap,
                                        final int left, final int top,
                                        final int width, final int height){
        if(argMediaInfo == null || !(argMediaInfo instanceof MediaInfo))
            return null;

        MediaInfo mediaInfo = (MediaInfo) argMediaInfo;
        if(mediaInfo.videoDecodeOutputSurface == null)
            return null;

        return mediaInfo.videoDecodeOutputSurface.getFrameImage(byteBuffer, bitmap, left, top,
                width, height);
    }

    /**
     * With isUntilEnd false, returns at the first try-again-later status and drains only what is
     * ready. With true, keeps polling until an output buffer carries the end-of-stream flag or an
     * interrupt is requested. Other negative statuses are skipped, and each non-empty buffer is
     * drawn and sent to the encoder the same way as in the main loop.
     */
    private void drainDecoderOutput(MediaInfo mediaInfo, MediaCodec.BufferInfo bufferInfo,
                                    boolean isUntilEnd) throws Exception{
        while (mediaInfo.isComposeInterruptRequested == null ||
                !mediaInfo.isComposeInterruptRequested.get()){
            int index = mediaInfo.videoDecoder.dequeueOutputBuffer(bufferInfo, KDefaultTimeout);
            if(index == MediaCodec.INFO_TRY_AGAIN_LATER && !isUntilEnd)
                return;
            if(index < 0)
                continue;

            boolean isDoRender = bufferInfo.size != 0;
            mediaInfo.videoDecoder.releaseOutputBuffer(index, isDoRender);
            if(isDoRender){
                mediaInfo.videoEncodeInputSurface.makeCurrent();
                mediaInfo.videoDecodeOutputSurface.awaitNewImage();
                mediaInfo.videoDecodeOutputSurface.drawImage(0, mediaInfo.renderDrawListener);
                mediaInfo.videoEncodeInputSurface.setPresentationTime(bufferInfo.presentationTimeUs * 1000L);
                mediaInfo.videoEncodeInputSurface.swapBuffers();
                mediaInfo.videoEncodeInputSurface.releaseEGLContext();
            }
            if((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                return;
        }
    }

    /**
     * Builds the AVC encoder format at the source size and configures the encoder for surface
     * input. The source bitrate is replaced by the encoder's maximum, capped by quality at 2, 8 or
     * 16 bits per second per pixel. For 1280x720 (921,600 px) at Normal, the cap is 7,372,800 bps,
     * used whenever the encoder's maximum is higher.
     */
    private void configureEncoder(MediaInfo mediaInfo){
        if(mediaInfo == null || mediaInfo.videoEncoder == null)
            return;

        MediaCodecInfo mediaCodecInfo = mediaInfo.videoEncoder.getCodecInfo();
        if(mediaCodecInfo == null)
            return;

        MediaCodecInfo.CodecCapabilities codecCapabilities = mediaCodecInfo.getCapabilitiesForType(
                MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();

        // A source without a frame rate gets the highest rate the encoder supports at this width
        // and height.
        if(mediaInfo.videoFrameRate <= 0)
            mediaInfo.videoFrameRate = videoCapabilities.getSupportedFrameRatesFor(
                    mediaInfo.videoWidth, mediaInfo.videoHeight).getUpper().floatValue();

        mediaInfo.videoBitRate = videoCapabilities.getBitrateRange().getUpper();
        if(mediaInfo.qualityType == EComposeQualityType.EQualityLow){
            if(mediaInfo.videoBitRate > 2 * mediaInfo.videoFrameSize)
                mediaInfo.videoBitRate = 2 * mediaInfo.videoFrameSize;
        }
        else if(mediaInfo.qualityType == EComposeQualityType.EQualityNormal){
            if(mediaInfo.videoBitRate > 8 * mediaInfo.videoFrameSize)     //Normal 清晰度
                mediaInfo.videoBitRate = 8 * mediaInfo.videoFrameSize;
        }else if(mediaInfo.qualityType == EComposeQualityType.EQualityHigh){
            if(mediaInfo.videoBitRate > 16 * mediaInfo.videoFrameSize)   //High 清晰度
                mediaInfo.videoBitRate = 16 * mediaInfo.videoFrameSize;
        }

        // KEY_I_FRAME_INTERVAL is in seconds, so key frames are asked for every 10 seconds
        // whatever the source used.
        mediaInfo.videoFrameInterval = 10;

        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                mediaInfo.videoWidth, mediaInfo.videoHeight);
        mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.
                EncoderCapabilities.BITRATE_MODE_VBR);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mediaInfo.videoBitRate);
        mediaFormat.setFloat(MediaFormat.KEY_FRAME_RATE, mediaInfo.videoFrameRate);
        // Surface color format, because frames reach the encoder through its input surface and not
        // through byte buffers.
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mediaInfo.videoFrameInterval);

        mediaInfo.videoEncoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    /**
     * Raises the shared interrupt flag so the video threads stop at their next check and the final
     * report is onInterrupt.
     */
    private void onAudioComposeException(MediaInfo mediaInfo, Exception ex){
        if(mediaInfo == null)
            return;

        if(mediaInfo.isComposeInterruptRequested != null)
            mediaInfo.isComposeInterruptRequested.getAndSet(true);
        else
            mediaInfo.isComposeInterruptRequested = new AtomicBoolean(true);

        mediaInfo.isAudioComposeFinished.getAndSet(true);
    }

    /**
     * Same as the audio case: raises the interrupt flag and marks video finished; the actual
     * release happens in onVideoComposeFinished.
     */
    private void onVideoComposeException(MediaInfo mediaInfo, Exception ex){
        if(mediaInfo == null)
            return;

        if(mediaInfo.isComposeInterruptRequested != null)
            mediaInfo.isComposeInterruptRequested.getAndSet(true);
        else
            mediaInfo.isComposeInterruptRequested = new AtomicBoolean(true);

        mediaInfo.isVideoComposeFinished.getAndSet(true);
    }

    /**
     * Releases and reports only if video is already finished; otherwise onVideoComposeFinished
     * does it later when it finds audio finished.
     */
    private void onAudioComposeFinished(MediaInfo mediaInfo){
        if(mediaInfo == null)
            return;

        mediaInfo.isAudioComposeFinished.getAndSet(true);
        if(mediaInfo.isVideoComposeFinished.get() && mediaInfo.isContextReleased.compareAndSet(false, true)){
            releaseContext(mediaInfo);
            if(mediaInfo.listener != null){
                if(mediaInfo.isComposeInterruptRequested != null &&
                        mediaInfo.isComposeInterruptRequested.get())
                    mediaInfo.listener.onInterrupt(mediaInfo.sourceFilePath, mediaInfo.targetFilePath);
                else
                    mediaInfo.listener.onFinish(mediaInfo.sourceFilePath, mediaInfo.targetFilePath,
                            System.currentTimeMillis() - mediaInfo.timeStart);
            }
        }
    }

    private void onVideoComposeFinished(MediaInfo mediaInfo){
        if(mediaInfo == null)
            return;

        mediaInfo.isVideoComposeFinished.getAndSet(true);
        // Whichever side finishes second, audio or video, releases everything and notifies the
        // listener. If the audio thread has not been marked started, the video side finishing is
        // enough.
        if((!mediaInfo.isAudioComposeStarted.get() || mediaInfo.isAudioComposeFinished.get()) &&
                mediaInfo.isContextReleased.compareAndSet(false, true)){
            releaseContext(mediaInfo);

            if(mediaInfo.listener != null){
                if(mediaInfo.isComposeInterruptRequested != null &&
                        mediaInfo.isComposeInterruptRequested.get())
                    mediaInfo.listener.onInterrupt(mediaInfo.sourceFilePath, mediaInfo.targetFilePath);
                else
                    mediaInfo.listener.onFinish(mediaInfo.sourceFilePath, mediaInfo.targetFilePath,
                            System.currentTimeMillis() - mediaInfo.timeStart);
            }
        }
    }

    /**
     * Each resource is closed in its own try, so one failure does not skip the rest. Codecs are
     * stopped before release, and the muxer is released in a finally block even if stop throws.
     */
    private void releaseContext(MediaInfo mediaInfo){
        if(mediaInfo == null)
            return;

        try{
            if(mediaInfo.videoExtractor != null)
                mediaInfo.videoExtractor.release();
        }catch (Exception ex){
            ex.printStackTrace();
        }

        try{
            if(mediaInfo.videoDecoder != null){
                mediaInfo.videoDecoder.stop();
                mediaInfo.videoDecoder.release();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        try{
            if(mediaInfo.videoEncoder != null){
                mediaInfo.videoEncoder.stop();
                mediaInfo.videoEncoder.release();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        try{
            if(mediaInfo.videoDecodeOutputSurface != null)
                mediaInfo.videoDecodeOutputSurface.release();
        }catch (Exception ex){
            ex.printStackTrace();
        }

        try{
            if(mediaInfo.videoEncodeInputSurface != null)
                mediaInfo.videoEncodeInputSurface.release();
        }catch (Exception ex){
            ex.printStackTrace();
        }

        try{
            if(mediaInfo.audioExtractor != null)
                mediaInfo.audioExtractor.release();
        }catch (Exception ex){
            ex.printStackTrace();
        }

        try{
            if(mediaInfo.mediaMuxer != null){
                try{
                    mediaInfo.mediaMuxer.stop();
                }finally {
                    mediaInfo.mediaMuxer.release();
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * onFinish and onInterrupt are called on whichever worker thread finishes last, and
     * onFrameBitmapProcess on the decode thread once per drawn frame, never on the thread that
     * called start.
     */
    public interface OnComposerStateListener {
        /**
         * 视频压制完成回调
         * @param sourceFilePath 源文件
         * @param targetFilePath 生成的目标文件
         * @param timeDuration 压制花费的时间
         */
        void onFinish(String sourceFilePath, String targetFilePath, long timeDuration);
        /**
         * 压制过程中发生中断回调
         * @param sourceFilePath 源文件
         * @param targetFilePath 生成的目标文件
         */
        void onInterrupt(String sourceFilePath, String targetFilePath);

        /**
         * 视频信息解析成功回调
         * @param sourceFilePath 源文件
         * @param duration 时长
         * @param width 宽度
         * @param height 高度
         * @param rotation 旋转角度
         */
        void onVideoInfoExtract(String sourceFilePath, float duration, int width, int height, int rotation);

        /**
         * 视频每一帧解码后、编码前的回调
         * @param sourceFilePath 源文件
         * @param targetFilePath 目标文件
         * @param canvas 画布，可用来绘制图象
         * @param isVideoRotated 视频自身的方向是否旋转过，某些视频为了适应不同的播放器，会设置自身的方向
         * @param videoInfo 包含视频压制过程的各种信息
         * @return 是否进行了绘制，返回true表示确实使用了canvas进行了绘制
         */
        boolean onFrameBitmapProcess(String sourceFilePath, String targetFilePath, Canvas canvas,
                                     boolean isVideoRotated, Object videoInfo);
    }
}
