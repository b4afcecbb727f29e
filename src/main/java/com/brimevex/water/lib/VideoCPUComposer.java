/*
 * Re-encodes a video file on the CPU: each decoded frame becomes a Bitmap, a listener draws on it,
 * Native.argb8888ToNV21 turns it back into YUV bytes, and the result is encoded as AVC into an MP4
 * while the source audio samples are copied across unchanged. start reads the track formats on the
 * caller's thread and launches a decode thread, which starts one encode thread and eight process
 * threads; the encode thread starts the audio thread once the muxer is running. Frames flow from
 * the decoder to videoWaitProcessDataQueue, through the process threads, to
 * videoWaitEncodeDataQueue and then the encoder, each carrying a sequence number so the parallel
 * process threads hand them over in decode order. All threads share one MediaInfo and stop on the
 * caller's interrupt flag or on empty end-marker items. Whichever of the video and audio sides
 * finishes second releases the codecs and muxer and reports onFinish or onInterrupt.
 */
package com.brimevex.water.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;

import com.brimevex.water.Native;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds only constants, since every start call builds its own MediaInfo; no per-job state lives on
 * the instance.
 */
public class VideoCPUComposer {

    /**
     * Callbacks come only from worker threads, never from the thread that calls start:
     * onFrameBitmapProcess runs on a process thread for each decoded frame, and at most one of
     * onFinish or onInterrupt is called at the end.
     */
    public interface OnComposerStateListener{
        void onVideoInfoExtract(String sourceFilePath, float frameRate, int width, int height, int rotationAngle);
        void onFrameBitmapProcessed(String sourceFilePath, String targetFilePath, Bitmap frameBitmap);
        /**
         * timeMS is the wall-clock milliseconds since start was entered, measured when the second
         * side finishes and after the muxer is stopped.
         */
        void onFinish(String sourceFilePath, String targetFilePath, long timeMS);
        void onInterrupt(String sourceFilePath, String targetFilePath);

        /**
         * 回调执行时间：视频当前帧数据转化为Bitmap后
         * 回调中用传入的Bitmap实例绘制内容，然后将绘制完成后的bitmap实例返回
         * 回调可在子线程内执行，不可在主线程内执行
         * @param sourceFilePath
         * @param targetFilePath
         * @param frameBitmap   原始Bitmap，操作结束后需要将其返回
         * @return              修改后的Bitmap实例，返回时可以返回原始实例，这样可以优化内存使用，也可以返回新的实例
         */
        Bitmap onFrameBitmapProcess(String sourceFilePath, String targetFilePath, Bitmap frameBitmap);
    }

    /**
     * One frame in flight: the decoded frame's BufferInfo, its YUV bytes and its decode order. A
     * null bufferInfo marks the end of the stream.
     */
    private class VideoProcessData{
        /**
         * Offset 0, the decoded array's length as size, and the decoder's output time and flags
         * with end-of-stream removed; null only in end markers.
         */
        public MediaCodec.BufferInfo bufferInfo;
        /**
         * Starts as the decoded YUV array from the decode pool, then is swapped by the process
         * thread for the processed array that the encoder copies in and returns to
         * idleProcessedNV21BytesQueue.
         */
        public byte[] frameBytes;
        /**
         * Zero-based decode order, so the third decoded frame has 2; putInEncodeOrder lets a frame
         * reach the encoder only when nextEncodeSequence equals it.
         */
        public long sequence;
    }

    /**
     * Per-job state shared by the decode, process, encode and audio threads of one start call:
     * inputs, codecs, muxer, frame deques, buffer pools and completion flags.
     */
    private class MediaInfo{
        public Context applicationContext;
        public String sourceFilePath;
        public String targetFilePath;
        /**
         * Whole seconds from long division of the microsecond duration, so 2,500,000 µs becomes 2;
         * stays 0 when the track has no duration.
         */
        public float duration;

        public EComposeQualityType qualityType;
        public OnComposerStateListener listener;
        /**
         * Caller-owned stop flag, which may be null; every loop treats null as not requested. The
         * exception handlers set it, or replace a null one with a new true flag, to stop all
         * threads.
         */
        public AtomicBoolean isComposeInterruptRequested;

        public long timeStart;

        /**
         * The encode thread and the audio thread write to the one muxer, and every writeSampleData
         * call holds this lock.
         */
        public ReentrantLock mediaMuxerLock = new ReentrantLock();

        public MediaExtractor videoExtractor;
        public MediaExtractor audioExtractor;
        public MediaCodec videoDecoder;
        public MediaCodec videoEncoder;
        public MediaMuxer mediaMuxer;

        /**
         * Decoded frames waiting for a process thread, capped at 64 so the decode thread waits in
         * putProcessData when processing falls behind; producers add at the head and consumers
         * take from the tail.
         */
        private LinkedBlockingDeque<VideoProcessData> videoWaitProcessDataQueue = new LinkedBlockingDeque<>(KMaxQueueSize);
        /**
         * Processed frames waiting for the encoder, capped at 64, filled in sequence order by
         * putInEncodeOrder plus one end marker from each process thread.
         */
        private LinkedBlockingDeque<VideoProcessData> videoWaitEncodeDataQueue = new LinkedBlockingDeque<>(KMaxQueueSize);
        /**
         * Pool of decoded YUV arrays: a process thread returns each array after converting it, and
         * putDecodedFrame takes one before allocating.
         */
        private LinkedBlockingDeque<byte[]> idleDecodedNV21BytesQueue = new LinkedBlockingDeque<>();
        /**
         * Bitmap pool with the frame's stored size, lent to the converter and reused as the target
         * when the listener's result is rotated back; filled only when the rotation angle is
         * non-zero.
         */
        private LinkedBlockingDeque<Bitmap> idleBeforeRotateOriginalAngleBitmapQueue = new LinkedBlockingDeque<>();
        /**
         * Bitmap pool for the converter's output bitmaps, returned after their pixels are read;
         * filled only when the rotation angle is non-zero.
         */
        private LinkedBlockingDeque<Bitmap> idleAfterRotateOriginalAngleBitmapQueue = new LinkedBlockingDeque<>();
        /**
         * Pool of processed YUV arrays of width*height*3/2 bytes; the encode thread returns each
         * one after copying it into an input buffer.
         */
        private LinkedBlockingDeque<byte[]> idleProcessedNV21BytesQueue = new LinkedBlockingDeque<>();
        public VideoExtractAndDecodeThread videoExtractAndDecodeThread;
        /**
         * Filled by the decode thread with eight threads; its size sets how many end markers go
         * into the process deque.
         */
        public ArrayList<VideoProcessThread> videoProcessThreads = new ArrayList<>();
        public VideoEncodeThread videoEncodeThread;

        /**
         * Set once the empty end-of-stream input is queued to the decoder, and by startMuxer when
         * the encoder gives no output format.
         */
        public AtomicBoolean isVideoDecodeFinished = new AtomicBoolean(false);
        /**
         * Each side sets its own flag when it ends; the side that then sees both true and wins the
         * compareAndSet on isContextReleased releases everything, once per job.
         */
        public AtomicBoolean isAudioComposeFinished = new AtomicBoolean(false);
        public AtomicBoolean isVideoComposeFinished = new AtomicBoolean(false);
        public AtomicBoolean isContextReleased = new AtomicBoolean(false);

        /**
         * Monitor for putInEncodeOrder; process threads wait on it until their frame's turn comes.
         */
        public final Object videoEncodeOrderLock = new Object();
        /**
         * Next sequence to hand out, read and incremented only on the decode thread.
         */
        public long nextDecodeSequence;
        /**
         * Sequence the encode deque accepts next; read and advanced only while holding
         * videoEncodeOrderLock, dropped frames included.
         */
        public long nextEncodeSequence;

        public MediaFormat videoTrackFormat;
        public String videoTrackMIMEType;
        public YUV2BitmapConverter yuv2BitmapConverter;

        public int videoWidth;
        public int videoHeight;
        /**
         * Pixel count width*height, such as 1280*720 = 921,600; it sizes the ARGB cache, the
         * processed YUV arrays and the bit rate caps.
         */
        public int videoFrameSize;

        /**
         * Degrees from the track's rotation key, 0 when absent; a non-zero value turns on the
         * rotate-and-restore path in the process threads and is written to the encoder format and
         * the muxer's orientation hint.
         */
        public int videoRotationAngle;
        public int videoBitRate;
        /**
         * Read from the source as an integer; 0 when absent, which configureEncoder then replaces.
         */
        public float videoFrameRate;
        /**
         * Starts as the source track's value, if any, and is replaced by YUV420SemiPlanar when the
         * encoder lists that format.
         */
        public int videoColorFormat;
        public int videoFrameInterval;

        /**
         * -1 means none: extractor indices come from the track scan in start, muxer indices from
         * addTrack in startMuxer.
         */
        public int videoTrackIndexExtractor = -1;
        public int videoTrackIndexMuxer = -1;
        public int audioTrackIndexExtractor = -1;
        public int audioTrackIndexMuxer = -1;

        public AudioExtractAndMuxThread audioExtractAndMuxThread;
        public MediaFormat audioTrackFormat;
        public MediaFormat videoEncoderOutputFormat;
    }

    public enum EComposeQualityType{
        EQualityLow,
        EQualityNormal,
        EQualityHigh,
    }

    /**
     * Number of process threads the decode thread starts; the encode thread also waits for this
     * many end markers before it ends the stream.
     */
    private final int KMaxVideoProcessThreadCount = 8;
    /**
     * Capacity of both frame deques.
     */
    private final int KMaxQueueSize = 64;
    /**
     * Size of the new buffer each audio sample is read into.
     */
    private final int KDefaultByteBufferSize = 32 * 1024;
    /**
     * Milliseconds, used for the offerFirst and wait retries so blocked steps recheck the
     * interrupt flag; the 500 passed to MediaCodec calls is microseconds instead.
     */
    private static final long KDefaultTimeout = 500L;

    /**
     * Returns false without starting any thread when context, either path or the listener is null,
     * the source file is missing, the muxer can't be created, or the source has no video track or
     * no positive size. Otherwise it starts the decode thread and returns true at once, and
     * results come through the listener.
     */
    public boolean start(Context context, String sourceFilePath, String targetFilePath, EComposeQualityType qualityType, AtomicBoolean isComposeInterruptRequested, OnComposerStateListener listener){
        if(null == context || null == sourceFilePath || null == targetFilePath || null == listener){
            return false;
        }
        File sourceFile = new File(sourceFilePath);
        if(!sourceFile.exists()){
            return false;
        }

        MediaExtractor extractor = null;
        MediaInfo mediaInfo = new MediaInfo();
        // Start time for the elapsed milliseconds passed to onFinish.
        mediaInfo.timeStart = System.currentTimeMillis();
        // Only the application context is kept for the worker threads' converter and media scan.
        mediaInfo.applicationContext = context.getApplicationContext();
        mediaInfo.sourceFilePath = sourceFilePath;
        mediaInfo.targetFilePath = targetFilePath;
        mediaInfo.qualityType = qualityType;
        mediaInfo.isComposeInterruptRequested = isComposeInterruptRequested;
        mediaInfo.listener = listener;

        try {
            // A target path with no parent makes getParentFile return null, so mkdirs throws; the
            // catch leaves mediaMuxer null and start returns false.
            File targetFile = new File(targetFilePath);
            File targetDir = targetFile.getParentFile();
            targetDir.mkdirs();
            mediaInfo.mediaMuxer = new MediaMuxer(mediaInfo.targetFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(null == mediaInfo.mediaMuxer){
            return false;
        }

        // A null quality falls back to EQualityNormal.
        if(null == mediaInfo.qualityType){
            mediaInfo.qualityType = EComposeQualityType.EQualityNormal;
        }

        // This temporary extractor only reads track formats; the decode and audio threads each
        // open their own extractor on the same path.
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(mediaInfo.sourceFilePath);
            int trackCount = extractor.getTrackCount();
            if(0 >= trackCount){
                mediaInfo.mediaMuxer.release();
                return false;
            }

            // When there are several tracks of one kind, the last one in track order is used, as
            // each match overwrites the index and format.
            for(int i=0;i<trackCount;i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mimeType = format.getString(MediaFormat.KEY_MIME);
                if (mimeType.startsWith("audio/")) {
                    mediaInfo.audioTrackIndexExtractor = i;
                    mediaInfo.audioTrackFormat = format;
                } else if (mimeType.startsWith("video/")) {
                    mediaInfo.videoTrackIndexExtractor = i;
                    mediaInfo.videoTrackFormat = format;
                    if (format.containsKey(MediaFormat.KEY_DURATION)) {
                        mediaInfo.duration = format.getLong(MediaFormat.KEY_DURATION) / 1000000;
                    }
                    if (format.containsKey(MediaFormat.KEY_MIME)) {
                        mediaInfo.videoTrackMIMEType = format.getString(MediaFormat.KEY_MIME);
                    }
                    if (format.containsKey(MediaFormat.KEY_WIDTH)) {
                        mediaInfo.videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                    }
                    if (format.containsKey(MediaFormat.KEY_HEIGHT)) {
                        mediaInfo.videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                    }
                    if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                        mediaInfo.videoRotationAngle = format.getInteger(MediaFormat.KEY_ROTATION);
                    }
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        mediaInfo.videoFrameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                    if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                        mediaInfo.videoBitRate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                    }
                    if (format.containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
                        mediaInfo.videoColorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                    }
                    if(format.containsKey(MediaFormat.KEY_I_FRAME_INTERVAL)){
                        mediaInfo.videoFrameInterval = format.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL);
                    }
                }
            }

            if(0 > mediaInfo.videoTrackIndexExtractor){
                mediaInfo.mediaMuxer.release();
                return false;
            }
            if(0 >= mediaInfo.videoWidth || 0 >= mediaInfo.videoHeight){
                mediaInfo.mediaMuxer.release();
                return false;
            }
            mediaInfo.videoFrameSize = mediaInfo.videoWidth*mediaInfo.videoHeight;

            // Released before the decode thread starts; setting it to null makes the finally block
            // skip it.
            extractor.release();
            extractor = null;

            // Always true after the check above; the decode thread starts the rest of the
            // pipeline.
            if(0 <= mediaInfo.videoTrackIndexExtractor){
                mediaInfo.videoExtractAndDecodeThread = new VideoExtractAndDecodeThread();
                mediaInfo.videoExtractAndDecodeThread.mediaInfo = mediaInfo;
                mediaInfo.videoExtractAndDecodeThread.start();
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            mediaInfo.mediaMuxer.release();
        } finally {
            if (null != extractor) {
                extractor.release();
                extractor = null;
            }
        }

        return false;
    }

    /**
     * Builds the AVC output format from the encoder's capabilities and the source values, then
     * configures videoEncoder with no surface so frames are fed as byte buffers. Returns without
     * configuring when the encoder or its codec info is missing.
     */
    private void configureEncoder(MediaInfo mediaInfo){
        if(null == mediaInfo || null == mediaInfo.videoEncoder){
            return;
        }

        MediaCodecInfo codecInfo = mediaInfo.videoEncoder.getCodecInfo();
        if(null == codecInfo){
            return;
        }
        MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();

        // Uses semi-planar YUV420 when the encoder lists it; otherwise the source's color format
        // value is kept, which is 0 if the track had none.
        for (int i = 0; i < codecCapabilities.colorFormats.length; i++) {
            if (codecCapabilities.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                mediaInfo.videoColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                break;
            }
        }

        // With no source frame rate, the highest rate the encoder supports at this width and
        // height is used.
        if(0 >= mediaInfo.videoFrameRate){
            mediaInfo.videoFrameRate = videoCapabilities.getSupportedFrameRatesFor(mediaInfo.videoWidth, mediaInfo.videoHeight).getUpper().floatValue();
        }
        // The bit rate starts at the encoder's maximum, replacing the source value, and is capped
        // at 2, 8 or 16 times the pixel count by quality; a 1280×720 frame at EQualityNormal caps
        // at 8*921,600 = 7,372,800 bps when the encoder allows more.
        mediaInfo.videoBitRate = videoCapabilities.getBitrateRange().getUpper();
        if(mediaInfo.qualityType == EComposeQualityType.EQualityLow){
            if(mediaInfo.videoBitRate > 2 * mediaInfo.videoFrameSize){
                mediaInfo.videoBitRate = 2 * mediaInfo.videoFrameSize;
            }
        }else if(mediaInfo.qualityType == EComposeQualityType.EQualityNormal){
            if(mediaInfo.videoBitRate > 8 * mediaInfo.videoFrameSize){
                mediaInfo.videoBitRate = 8 * mediaInfo.videoFrameSize;
            }
        }else if(mediaInfo.qualityType == EComposeQualityType.EQualityHigh){
            if(mediaInfo.videoBitRate > 16 * mediaInfo.videoFrameSize){
                mediaInfo.videoBitRate = 16 * mediaInfo.videoFrameSize;
            }
        }
        // One key frame per second, replacing the source value.
        mediaInfo.videoFrameInterval = 1;

        MediaFormat encoderOutputFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mediaInfo.videoWidth, mediaInfo.videoHeight);
        encoderOutputFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        encoderOutputFormat.setInteger(MediaFormat.KEY_BIT_RATE, mediaInfo.videoBitRate);
        encoderOutputFormat.setFloat(MediaFormat.KEY_FRAME_RATE, mediaInfo.videoFrameRate);
        encoderOutputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mediaInfo.videoColorFormat);
        encoderOutputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mediaInfo.videoFrameInterval);
        encoderOutputFormat.setInteger(MediaFormat.KEY_ROTATION, mediaInfo.videoRotationAngle);
        mediaInfo.videoEncoder.configure(encoderOutputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    /**
     * Stops the whole job after an audio failure: raises the interrupt flag, marks audio finished,
     * and pushes one end marker per process thread plus one for the encoder so threads blocked in
     * takeLast wake up. putFirst waits for space if a deque is full.
     */
    private void onAudioComposeException(MediaInfo mediaInfo, Exception exception){
        if(null == mediaInfo){
            return;
        }

        if (null != mediaInfo.isComposeInterruptRequested) {
            mediaInfo.isComposeInterruptRequested.getAndSet(true);
        } else {
            mediaInfo.isComposeInterruptRequested = new AtomicBoolean(true);
        }
        mediaInfo.isAudioComposeFinished.getAndSet(true);

        for (int i = 0; i < mediaInfo.videoProcessThreads.size(); i++) {
            try {
                mediaInfo.videoWaitProcessDataQueue.putFirst(new VideoProcessData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // One marker is enough for the encode thread: it counts the marker, sees fewer than eight,
        // and its loop's interrupt check then ends it.
        try {
            mediaInfo.videoWaitEncodeDataQueue.putFirst(new VideoProcessData());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same stop sequence for a video failure, marking the video side finished; the release and
     * report still come through onVideoComposeFinished when the encode thread ends.
     */
    private void onVideoComposeException(MediaInfo mediaInfo, Exception exception){
        if(null == mediaInfo){
            return;
        }

        if (null != mediaInfo.isComposeInterruptRequested) {
            mediaInfo.isComposeInterruptRequested.getAndSet(true);
        } else {
            mediaInfo.isComposeInterruptRequested = new AtomicBoolean(true);
        }
        mediaInfo.isVideoComposeFinished.getAndSet(true);

        for (int i = 0; i < mediaInfo.videoProcessThreads.size(); i++) {
            try {
                mediaInfo.videoWaitProcessDataQueue.putFirst(new VideoProcessData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            mediaInfo.videoWaitEncodeDataQueue.putFirst(new VideoProcessData());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks audio done; only when video is also done and this call wins the compareAndSet does it
     * release, scan the file and report. A later call from the other side finds isContextReleased
     * already true and returns.
     */
    private void onAudioComposeFinished(MediaInfo mediaInfo){
        if(null == mediaInfo){
            return;
        }

        mediaInfo.isAudioComposeFinished.getAndSet(true);
        if(mediaInfo.isVideoComposeFinished.get() && mediaInfo.isContextReleased.compareAndSet(false, true)){
            releaseContext(mediaInfo);
        }else{
            return;
        }

        try {
            // Runs after releaseContext has stopped the muxer, and also on interrupt, so the media
            // store sees the file as it was left.
            MediaScannerConnection.scanFile(mediaInfo.applicationContext, new String[]{mediaInfo.targetFilePath}, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(null != mediaInfo.listener){
            // A flag set by the caller or by either exception handler selects onInterrupt over
            // onFinish.
            if((null != mediaInfo.isComposeInterruptRequested) && mediaInfo.isComposeInterruptRequested.get()){
                mediaInfo.listener.onInterrupt(mediaInfo.sourceFilePath, mediaInfo.targetFilePath);
            }else{
                mediaInfo.listener.onFinish(mediaInfo.sourceFilePath, mediaInfo.targetFilePath, (System.currentTimeMillis()-mediaInfo.timeStart));
            }
        }
    }

    /**
     * Called only from the encode thread's finally block; it mirrors onAudioComposeFinished, so
     * the report comes from whichever side ends second.
     */
    private void onVideoComposeFinished(MediaInfo mediaInfo){
        if(null == mediaInfo){
            return;
        }

        // With no audio thread started, the audio side counts as finished.
        if(null == mediaInfo.audioExtractAndMuxThread){
            mediaInfo.isAudioComposeFinished.getAndSet(true);
        }
        mediaInfo.isVideoComposeFinished.getAndSet(true);
        if(mediaInfo.isAudioComposeFinished.get() && mediaInfo.isContextReleased.compareAndSet(false, true)){
            releaseContext(mediaInfo);
        }else{
            return;
        }

        try {
            MediaScannerConnection.scanFile(mediaInfo.applicationContext, new String[]{mediaInfo.targetFilePath}, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(null != mediaInfo.listener){
            if((null != mediaInfo.isComposeInterruptRequested) && mediaInfo.isComposeInterruptRequested.get()){
                mediaInfo.listener.onInterrupt(mediaInfo.sourceFilePath, mediaInfo.targetFilePath);
            }else{
                mediaInfo.listener.onFinish(mediaInfo.sourceFilePath, mediaInfo.targetFilePath, (System.currentTimeMillis()-mediaInfo.timeStart));
            }
        }
    }

    /**
     * Empties the pools and releases the extractors, decoder, converter, encoder and muxer, each
     * in its own try so one failure doesn't skip the rest. Guarded by isContextReleased, it runs
     * once per job after both sides are finished.
     */
    private void releaseContext(MediaInfo mediaInfo){
        if(null == mediaInfo){
            return;
        }

        mediaInfo.idleBeforeRotateOriginalAngleBitmapQueue.clear();
        mediaInfo.idleAfterRotateOriginalAngleBitmapQueue.clear();
        mediaInfo.idleDecodedNV21BytesQueue.clear();
        mediaInfo.idleProcessedNV21BytesQueue.clear();
        try {
            if(null != mediaInfo.videoExtractor){
                mediaInfo.videoExtractor.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(null != mediaInfo.videoDecoder){
                mediaInfo.videoDecoder.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(null != mediaInfo.yuv2BitmapConverter){
                mediaInfo.yuv2BitmapConverter.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(null != mediaInfo.videoEncoder){
                mediaInfo.videoEncoder.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(null != mediaInfo.audioExtractor){
                mediaInfo.audioExtractor.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(null != mediaInfo.mediaMuxer){
                try {
                    // stop completes the MP4 file; the finally releases the muxer even when stop
                    // throws, as MediaMuxer.stop does on a muxer that was never started.
                    mediaInfo.mediaMuxer.stop();
                } finally {
                    mediaInfo.mediaMuxer.release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Feeds the video track's samples to the decoder, copies each decoded frame into a byte array
     * tagged with its sequence, and queues it for processing. It starts the encode thread and the
     * process threads before decoding, and ends by queuing one end marker per process thread.
     */
    private class VideoExtractAndDecodeThread extends Thread{
        public MediaInfo mediaInfo;

        @Override
        public void run() {
            if(null == mediaInfo){
                return;
            }

            try {
                // The encode and process threads start before the decoder is configured; they
                // block on their deques until frames arrive.
                mediaInfo.videoExtractor = new MediaExtractor();
                mediaInfo.videoExtractor.setDataSource(mediaInfo.sourceFilePath);
                mediaInfo.videoExtractor.selectTrack(mediaInfo.videoTrackIndexExtractor);
                mediaInfo.videoDecoder = MediaCodec.createDecoderByType(mediaInfo.videoTrackMIMEType);

                mediaInfo.videoEncodeThread = new VideoEncodeThread();
                mediaInfo.videoEncodeThread.mediaInfo = mediaInfo;
                mediaInfo.videoEncodeThread.start();

                for(int i=0;i<KMaxVideoProcessThreadCount;i++){
                    VideoProcessThread videoProcessThread = new VideoProcessThread();
                    videoProcessThread.mediaInfo = mediaInfo;
                    videoProcessThread.start();
                    mediaInfo.videoProcessThreads.add(videoProcessThread);
                }

                boolean isEndOfInputFlagSent = false;
                MediaCodec.BufferInfo decoderBufferInfo = new MediaCodec.BufferInfo();
                // No output surface is given, so decoded frames are read with getOutputImage in
                // putDecodedFrame.
                mediaInfo.videoDecoder.configure(mediaInfo.videoTrackFormat, null, null, 0);
                mediaInfo.videoDecoder.start();
                while (!isEndOfInputFlagSent){
                    // An interrupt leaves this loop and skips the drain loop, so only the
                    // end-marker loop below runs.
                    if(null == mediaInfo.isComposeInterruptRequested || !mediaInfo.isComposeInterruptRequested.get()) {
                        // Waits 500 µs for an input buffer; without one, ready output is taken below.
                        int index = mediaInfo.videoDecoder.dequeueInputBuffer(500);
                        if (index >= 0) {
                            ByteBuffer buffer = mediaInfo.videoDecoder.getInputBuffer(index);
                            int size = mediaInfo.videoExtractor.readSampleData(buffer, 0);
                            // readSampleData returns a negative size past the last sample; an
                            // empty end-of-stream buffer is then queued, and the remaining frames
                            // come out in the drain loop below.
                            if (size < 0) {
                                mediaInfo.videoDecoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                mediaInfo.isVideoDecodeFinished.getAndSet(true);
                                isEndOfInputFlagSent = true;
                                break;
                            }
                            // The extractor's sample time goes in with the compressed sample, and
                            // the decoder reports it back as the frame's output time.
                            long presentationTimeUS = mediaInfo.videoExtractor.getSampleTime();
                            mediaInfo.videoDecoder.queueInputBuffer(index, 0, size, presentationTimeUS, 0);

                            //解码
                            int outputIndex = mediaInfo.videoDecoder.dequeueOutputBuffer(decoderBufferInfo, 500);
                            // The 500 timeout is in microseconds. Each frame decoded in this pass
                            // keeps its own output time from decoderBufferInfo.
                            switch (outputIndex) {
                                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                                    break;
                                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                    break;
                                case MediaCodec.INFO_TRY_AGAIN_LATER:
                                    break;
                                default:
                                    // Keeps taking frames while one becomes ready within 500 µs of
                                    // the last; each buffer is released only after putDecodedFrame
                                    // has copied its image, since releasing it makes the image
                                    // invalid.
                                    while(outputIndex >= 0) {
                                        putDecodedFrame(outputIndex, decoderBufferInfo);

                                        // 3.释放解码数据
                                        mediaInfo.videoDecoder.releaseOutputBuffer(outputIndex, false);
                                        outputIndex = mediaInfo.videoDecoder.dequeueOutputBuffer(decoderBufferInfo, 500);
                                    }
                                    break;
                            }
                            // Advance only after the sample was queued, so each sample is read
                            // once.
                            mediaInfo.videoExtractor.advance();
                        } else {
                            // With no free input buffer, one ready output frame is taken so the
                            // decoder can free an input buffer.
                            int outputIndex = mediaInfo.videoDecoder.dequeueOutputBuffer(decoderBufferInfo, 500);
                            if (outputIndex >= 0) {
                                putDecodedFrame(outputIndex, decoderBufferInfo);
                                mediaInfo.videoDecoder.releaseOutputBuffer(outputIndex, false);
                            }
                        }
                    }else{
                        break;
                    }
                }
                // After end of input, the decoder's remaining frames are taken until it reports
                // end of stream.
                while (isEndOfInputFlagSent && (null == mediaInfo.isComposeInterruptRequested || !mediaInfo.isComposeInterruptRequested.get())) {
                    int outputIndex = mediaInfo.videoDecoder.dequeueOutputBuffer(decoderBufferInfo, 500);
                    if (outputIndex < 0) {
                        continue;
                    }
                    // Empty output buffers, such as a bare end-of-stream one, carry no frame and
                    // are only released.
                    if (0 < decoderBufferInfo.size) {
                        putDecodedFrame(outputIndex, decoderBufferInfo);
                    }
                    mediaInfo.videoDecoder.releaseOutputBuffer(outputIndex, false);
                    if (0 != (decoderBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM)) {
                        break;
                    }
                }
                // One end marker per process thread, each placed after the frames already queued,
                // so every thread stops after the last real frame; putProcessData gives up if
                // interrupted while the deque stays full.
                for(int i=0;i<mediaInfo.videoProcessThreads.size();i++){
                    if (!putProcessData(new VideoProcessData())) {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the markers go in with putFirst, which waits for space with no
                // timeout or interrupt check.
                try {
                    for (int i = 0; i < mediaInfo.videoProcessThreads.size(); i++) {
                        mediaInfo.videoWaitProcessDataQueue.putFirst(new VideoProcessData());
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        /**
         * Copies one decoder output image into a pooled or new byte array through the converter,
         * wraps it with the frame's time and sequence, and queues it. A new array holds
         * width*height*bitsPerPixel/8 bytes, so a 12-bit format at 1280×720 gives 1,382,400 bytes.
         */
        private void putDecodedFrame(int outputIndex, MediaCodec.BufferInfo decoderBufferInfo) throws InterruptedException {
            Image image = mediaInfo.videoDecoder.getOutputImage(outputIndex);

            // Whichever thread first needs the converter creates it; the process threads run the
            // same check.
            if (mediaInfo.yuv2BitmapConverter == null) {
                mediaInfo.yuv2BitmapConverter = new YUV2BitmapConverter();
                mediaInfo.yuv2BitmapConverter.initConverter(mediaInfo.applicationContext);
            }
            // Arrays come back from process threads after conversion and are reused without a size
            // check.
            byte[] rgbaBytes = mediaInfo.idleDecodedNV21BytesQueue.poll();
            if(null == rgbaBytes){
                rgbaBytes = new byte[mediaInfo.videoFrameSize * ImageFormat.getBitsPerPixel(image.getFormat()) / 8];
            }
            mediaInfo.yuv2BitmapConverter.getYUV420SPBytesFromImage(image, rgbaBytes, true);

            VideoProcessData videoProcessData = new VideoProcessData();
            // Each frame keeps the decoder's own output time; the end-of-stream flag is not passed on.
            videoProcessData.bufferInfo = new MediaCodec.BufferInfo();
            videoProcessData.bufferInfo.set(0, rgbaBytes.length, decoderBufferInfo.presentationTimeUs, decoderBufferInfo.flags & ~MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            videoProcessData.frameBytes = rgbaBytes;
            videoProcessData.sequence = mediaInfo.nextDecodeSequence++;
            // Waits while the process queue already holds 64 frames.
            putProcessData(videoProcessData);
        }

        /**
         * Inserts at the head, retrying every 500 ms while the deque is full; returns false only
         * if the interrupt flag is set during such a wait, leaving the item out, and true once it
         * is in.
         */
        private boolean putProcessData(VideoProcessData videoProcessData) throws InterruptedException {
            while (!mediaInfo.videoWaitProcessDataQueue.offerFirst(videoProcessData, KDefaultTimeout, TimeUnit.MILLISECONDS)) {
                if (null != mediaInfo.isComposeInterruptRequested && mediaInfo.isComposeInterruptRequested.get()) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Eight of these run in parallel: each converts a decoded frame to a bitmap, lets the listener
     * draw on it, converts the result back to YUV bytes and passes the frame to the encoder on its
     * decode turn. Frames can finish out of order across threads, and putInEncodeOrder restores
     * the order.
     */
    private class VideoProcessThread extends Thread{
        public MediaInfo mediaInfo;

        @Override
        public void run() {
            if(null == mediaInfo){
                return;
            }

            // Per-thread ARGB buffer of width*height ints that getPixels fills for each frame.
            int[] rgbaBufferCache = new int[mediaInfo.videoFrameSize];

            try {
                while (mediaInfo.isComposeInterruptRequested == null || !mediaInfo.isComposeInterruptRequested.get()) {
                    VideoProcessData videoProcessData = mediaInfo.videoWaitProcessDataQueue.takeLast();
                    // A VideoProcessData with a null bufferInfo is an end marker, and each process
                    // thread stops on the first one it takes. Producers insert at the head and
                    // consumers take with takeLast, so the deque is FIFO and the oldest frame is
                    // taken first.
                    if(null == videoProcessData || null == videoProcessData.bufferInfo){
                        break;
                    }
                    if(null == mediaInfo.yuv2BitmapConverter){
                        mediaInfo.yuv2BitmapConverter = new YUV2BitmapConverter();
                        mediaInfo.yuv2BitmapConverter.initConverter(mediaInfo.applicationContext);
                    }
                    Bitmap beforeRotateOriginalAngleBitmap = mediaInfo.idleBeforeRotateOriginalAngleBitmapQueue.poll();
                    Bitmap afterRotateOriginalAngleBitmap = mediaInfo.idleAfterRotateOriginalAngleBitmapQueue.poll();
                    // The converter gets pooled bitmaps, or null when a pool is empty, plus the
                    // stored size and rotation, and returns the bitmap handed to the listener.
                    Bitmap bitmap = mediaInfo.yuv2BitmapConverter.convertNV21Bytes2BitmapARGB8888(videoProcessData.frameBytes, beforeRotateOriginalAngleBitmap, afterRotateOriginalAngleBitmap, mediaInfo.videoWidth, mediaInfo.videoHeight, mediaInfo.videoRotationAngle);
                    // With rotation, the bitmap lent for the unrotated stage goes back to its pool
                    // as soon as conversion is done.
                    if(0 != mediaInfo.videoRotationAngle && null != beforeRotateOriginalAngleBitmap){
                        mediaInfo.idleBeforeRotateOriginalAngleBitmapQueue.offer(beforeRotateOriginalAngleBitmap);
                        beforeRotateOriginalAngleBitmap = null;
                    }
                    // NV21编码返回用
                    mediaInfo.idleDecodedNV21BytesQueue.offer(videoProcessData.frameBytes);

                    if (null != mediaInfo.listener) {
                        Bitmap processedBitmap = mediaInfo.listener.onFrameBitmapProcess(mediaInfo.sourceFilePath, mediaInfo.targetFilePath, bitmap);
                        if (null == processedBitmap) {
                            // A null from the listener drops the frame: its sequence still
                            // advances so later frames aren't held back.
                            putInEncodeOrder(videoProcessData, false);
                            continue;
                        }
                        // Rotating by the negative angle undoes the rotation applied for the
                        // listener, so the region read below matches videoWidth × videoHeight.
                        if(0 != mediaInfo.videoRotationAngle){
                            // 还原bitmap角度
                            processedBitmap = BitmapUtil.get90RotateBitmap(processedBitmap, mediaInfo.idleBeforeRotateOriginalAngleBitmapQueue.poll(), -mediaInfo.videoRotationAngle);
                            beforeRotateOriginalAngleBitmap = processedBitmap;
                        }
                        // Reads videoWidth × videoHeight pixels from the top-left using the
                        // bitmap's own width as stride, so the bitmap used here must have the
                        // frame's width and at least its height to fit rgbaBufferCache.
                        processedBitmap.getPixels(rgbaBufferCache, 0, processedBitmap.getWidth(), 0, 0, mediaInfo.videoWidth, mediaInfo.videoHeight);
                        // Bitmaps go back to their pools only with rotation; at angle 0 nothing is
                        // pooled and the converter gets null each time.
                        if(0 != mediaInfo.videoRotationAngle && null != bitmap){
                            mediaInfo.idleAfterRotateOriginalAngleBitmapQueue.offer(bitmap);
                            bitmap = null;
                        }
                        if(null != beforeRotateOriginalAngleBitmap){
                            mediaInfo.idleBeforeRotateOriginalAngleBitmapQueue.offer(beforeRotateOriginalAngleBitmap);
                            beforeRotateOriginalAngleBitmap = null;
                        }
                    } else {
                        continue;
                    }

                    // Processed arrays hold a full-size luma plane plus half as much chroma,
                    // width*height*3/2 bytes: 1,382,400 for 1280×720.
                    byte[] frameBytes = mediaInfo.idleProcessedNV21BytesQueue.poll();
                    if(null == frameBytes){
                        frameBytes = new byte[mediaInfo.videoFrameSize * 3 / 2];
                    }
                    Native.argb8888ToNV21(rgbaBufferCache, frameBytes, mediaInfo.videoWidth, mediaInfo.videoHeight, false);
                    videoProcessData.frameBytes = frameBytes;
                    // Reuses the same VideoProcessData, so the decoded frame's timestamp and flags
                    // reach the encoder, in decode order.
                    putInEncodeOrder(videoProcessData, true);
                }
                // Each process thread forwards one end marker when it leaves its loop. The encode
                // thread stops once it has taken one marker per process thread.
                mediaInfo.videoWaitEncodeDataQueue.putFirst(new VideoProcessData());
            } catch (Exception e) {
                e.printStackTrace();
                onVideoComposeException(mediaInfo, e);
            }
        }

        /**
         * Waits until nextEncodeSequence equals this frame's sequence, rechecking the interrupt
         * flag every 500 ms, then queues the frame if isEncoded, advances the counter and wakes
         * the other waiters. If frame 6 finishes before frame 5, its thread waits; frame 5 is
         * queued, the counter becomes 6, and notifyAll lets 6 through. On interrupt it returns
         * without queuing or advancing.
         */
        private void putInEncodeOrder(VideoProcessData videoProcessData, boolean isEncoded) throws InterruptedException {
            synchronized (mediaInfo.videoEncodeOrderLock) {
                while (mediaInfo.nextEncodeSequence != videoProcessData.sequence) {
                    if (null != mediaInfo.isComposeInterruptRequested && mediaInfo.isComposeInterruptRequested.get()) {
                        return;
                    }
                    mediaInfo.videoEncodeOrderLock.wait(KDefaultTimeout);
                }
                if (isEncoded) {
                    // putFirst can wait for space while the monitor is held, so other threads
                    // entering meanwhile block until the encoder takes a frame.
                    mediaInfo.videoWaitEncodeDataQueue.putFirst(videoProcessData);
                }
                mediaInfo.nextEncodeSequence++;
                mediaInfo.videoEncodeOrderLock.notifyAll();
            }
        }
    }

    /**
     * Creates and configures the AVC encoder, copies each processed frame into an encoder input
     * buffer with the decoder's timestamp, and writes encoded output to the muxer, starting it on
     * the first format change. Its finally reports the video side finished after success,
     * interrupt or failure.
     */
    private class VideoEncodeThread extends Thread{
        public MediaInfo mediaInfo;

        @Override
        public void run() {
            if(null == mediaInfo){
                return;
            }

            try {
                mediaInfo.videoEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                configureEncoder(mediaInfo);
                mediaInfo.videoEncoder.start();

                MediaCodec.BufferInfo encoderBufferInfo = new MediaCodec.BufferInfo();
                // Counts end markers; frames from slower process threads can still arrive between
                // them.
                int endMarkerCount = 0;
                while (mediaInfo.isComposeInterruptRequested == null || !mediaInfo.isComposeInterruptRequested.get()) {
                    VideoProcessData videoProcessData = mediaInfo.videoWaitEncodeDataQueue.takeLast();
                    if(null == videoProcessData || null == videoProcessData.bufferInfo){
                        // One marker per process thread is needed, so the eighth marker ends the
                        // stream; on interrupt the outer loop's check ends the thread instead.
                        if(++endMarkerCount < KMaxVideoProcessThreadCount){
                            continue;
                        }
                        // All frames are queued, so the encoder gets end of stream and is drained.
                        int endOfStreamIndex = mediaInfo.videoEncoder.dequeueInputBuffer(-1);
                        mediaInfo.videoEncoder.queueInputBuffer(endOfStreamIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        // Polls every 500 µs until the end-of-stream output; an interrupt cuts the
                        // drain short.
                        while (mediaInfo.isComposeInterruptRequested == null || !mediaInfo.isComposeInterruptRequested.get()) {
                            int drainIndex = mediaInfo.videoEncoder.dequeueOutputBuffer(encoderBufferInfo, 500);
                            // The format change can first show up here if no output was taken
                            // during the frame loop.
                            if (MediaCodec.INFO_OUTPUT_FORMAT_CHANGED == drainIndex) {
                                startMuxer();
                            } else if (drainIndex >= 0) {
                                if (0 < encoderBufferInfo.size) {
                                    ByteBuffer drainBuffer = mediaInfo.videoEncoder.getOutputBuffer(drainIndex);
                                    mediaInfo.mediaMuxerLock.lock();
                                    try {
                                        mediaInfo.mediaMuxer.writeSampleData(mediaInfo.videoTrackIndexMuxer, drainBuffer, encoderBufferInfo);
                                    } finally {
                                        mediaInfo.mediaMuxerLock.unlock();
                                    }
                                }
                                mediaInfo.videoEncoder.releaseOutputBuffer(drainIndex, false);
                                if (0 != (encoderBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM)) {
                                    break;
                                }
                            }
                        }
                        break;
                    }

                    // -1 blocks until an input buffer is free.
                    int inputBufferIndex = mediaInfo.videoEncoder.dequeueInputBuffer(-1);
                    if (inputBufferIndex < 0) {
                        mediaInfo.videoEncoder.signalEndOfInputStream();
                    }

                    ByteBuffer buffer = mediaInfo.videoEncoder.getInputBuffer(inputBufferIndex);
                    buffer.clear();
                    // ByteBuffer.put throws if the frame is larger than the input buffer's
                    // capacity.
                    buffer.put(videoProcessData.frameBytes);
                    buffer.limit(videoProcessData.bufferInfo.size);
                    // The timestamp and flags passed here are the decoder's output values for the
                    // frame.
                    mediaInfo.videoEncoder.queueInputBuffer(inputBufferIndex, 0, videoProcessData.frameBytes.length, videoProcessData.bufferInfo.presentationTimeUs, videoProcessData.bufferInfo.flags);
                    // Takes output that is ready within 500 µs and keeps going while more is
                    // ready; output still inside the encoder comes out with later frames or in the
                    // final drain.
                    int outputBufferIndex = mediaInfo.videoEncoder.dequeueOutputBuffer(encoderBufferInfo, 500);
                    switch (outputBufferIndex) {
                        // The encoder reports its output format before the first encoded buffer,
                        // so the muxer is started before any write.
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                            startMuxer();
                            break;
                        case MediaCodec.INFO_TRY_AGAIN_LATER:

                            break;
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:

                            break;
                        default:
                            while(outputBufferIndex >= 0) {
                                ByteBuffer outBuffer = mediaInfo.videoEncoder.getOutputBuffer(outputBufferIndex);
                                // The muxer is shared with the audio thread, and this lock
                                // serializes the writes. A failed write ends the run, which is
                                // then reported as interrupted.
                                mediaInfo.mediaMuxerLock.lock();
                                try {
                                    mediaInfo.mediaMuxer.writeSampleData(mediaInfo.videoTrackIndexMuxer, outBuffer, encoderBufferInfo);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    throw e;
                                } finally {
                                    mediaInfo.mediaMuxerLock.unlock();
                                }
                                mediaInfo.videoEncoder.releaseOutputBuffer(outputBufferIndex, false);
                                outputBufferIndex = mediaInfo.videoEncoder.dequeueOutputBuffer(encoderBufferInfo, 500);
                            }
                            break;
                    }
                    // The processed array goes back to its pool once its bytes are copied into the
                    // encoder.
                    mediaInfo.idleProcessedNV21BytesQueue.offer(videoProcessData.frameBytes);
                }
            } catch (Exception e) {
                e.printStackTrace();
                onVideoComposeException(mediaInfo, e);
            } finally {
                onVideoComposeFinished(mediaInfo);
            }
        }

        /**
         * Adds the encoder's output format as the video track and the source audio format as the
         * audio track, then starts the muxer. MediaMuxer needs every track added before start, so
         * the audio thread is started only here, after start.
         */
        private void startMuxer(){
            mediaInfo.videoEncoderOutputFormat = mediaInfo.videoEncoder.getOutputFormat();
            if(null != mediaInfo.videoEncoderOutputFormat) {
                mediaInfo.videoTrackIndexMuxer = mediaInfo.mediaMuxer.addTrack(mediaInfo.videoEncoderOutputFormat);
            }else{
                mediaInfo.isVideoDecodeFinished.getAndSet(true);
            }
            if(null != mediaInfo.audioTrackFormat) {
                mediaInfo.audioTrackIndexMuxer = mediaInfo.mediaMuxer.addTrack(mediaInfo.audioTrackFormat);
            }else{
                // With no source audio, the audio side is marked finished.
                mediaInfo.isAudioComposeFinished.getAndSet(true);
            }

            // Rotation is stored as a hint in the file, while the encoded pixels keep the stored
            // width and height.
            mediaInfo.mediaMuxer.setOrientationHint(mediaInfo.videoRotationAngle);
            mediaInfo.mediaMuxer.start();

            if(0 <= mediaInfo.audioTrackIndexExtractor) {
                mediaInfo.audioExtractAndMuxThread = new AudioExtractAndMuxThread();
                mediaInfo.audioExtractAndMuxThread.mediaInfo = mediaInfo;
                mediaInfo.audioExtractAndMuxThread.start();
            }
        }
    }

    /**
     * Copies the source audio track's compressed samples into the muxer without decoding, each
     * with its own time and flags, until the track ends or the interrupt flag is set.
     */
    private class AudioExtractAndMuxThread extends Thread{
        public MediaInfo mediaInfo;

        @Override
        public void run() {
            if(null == mediaInfo){
                return;
            }

            try {
                mediaInfo.audioExtractor = new MediaExtractor();
                mediaInfo.audioExtractor.setDataSource(mediaInfo.sourceFilePath);
                mediaInfo.audioExtractor.selectTrack(mediaInfo.audioTrackIndexExtractor);
                while (mediaInfo.isComposeInterruptRequested == null || !mediaInfo.isComposeInterruptRequested.get()){
                    // A new 32 KiB buffer is allocated for every sample.
                    ByteBuffer buffer = ByteBuffer.allocate(KDefaultByteBufferSize);
                    int size = mediaInfo.audioExtractor.readSampleData(buffer, 0);
                    if( size < 0){
                        break;
                    }

                    MediaCodec.BufferInfo extractorBufferInfo = new MediaCodec.BufferInfo();
                    extractorBufferInfo.presentationTimeUs = mediaInfo.audioExtractor.getSampleTime();
                    extractorBufferInfo.offset = 0;
                    extractorBufferInfo.size = size;
                    // Extractor sample flags go to the muxer as they are; SAMPLE_FLAG_SYNC and
                    // BUFFER_FLAG_KEY_FRAME share the value 1.
                    extractorBufferInfo.flags = mediaInfo.audioExtractor.getSampleFlags();
                    mediaInfo.mediaMuxerLock.lock();
                    try {
                        mediaInfo.mediaMuxer.writeSampleData(mediaInfo.audioTrackIndexMuxer, buffer, extractorBufferInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        mediaInfo.mediaMuxerLock.unlock();
                    }
                    mediaInfo.audioExtractor.advance();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Other failures, such as opening the extractor, stop the whole job through
                // onAudioComposeException.
                onAudioComposeException(mediaInfo, e);
            } finally {
                onAudioComposeFinished(mediaInfo);
            }
        }
    }
}
