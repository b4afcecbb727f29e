/*
 * Decodes the first video track of a local file with MediaCodec and passes each decoded frame to a
 * listener as an Image. extractMedia checks its inputs, reads the track's metadata and reports it
 * once through onVideoInfoExtract. It then loops: it feeds extractor samples into the decoder and
 * drains decoded buffers, until the decoder emits end-of-stream or stopFlag becomes true. Once the
 * try block is entered, the finally block releases the extractor and the decoder and then calls
 * onFinish.
 */
package com.brimevex.water.lib;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class Video2FrameExtractor {

    /**
     * Timeout in microseconds for each dequeue call, so each wait lasts at most 10 ms.
     */
    private static final long KDefaultTimeout = 10000L;

    /**
     * Returns false only for rejected input: a null path or listener, a missing file, no tracks,
     * no video track, or a non-positive width or height. A decoding run that ends by stopFlag, or
     * by a caught exception, still returns true.
     */
    public static boolean extractMedia(String videoPath, AtomicBoolean stopFlag, OnExtractorStateListener stateListener) {
        if (videoPath == null || stateListener == null) {
            // These early returns happen before the try block, so onFinish is not called for them.
            return false;
        }
        File mediaFile = new File(videoPath);
        if (!mediaFile.exists()) {
            return false;
        }
        // 视频分离器相关对象
        MediaExtractor mediaExtractor = null;
        MediaCodec decoder = null;
        try {
            mediaExtractor = new MediaExtractor();
            // 配置数据源
            mediaExtractor.setDataSource(videoPath);
            // 搜索所有轨道
            int trackCount = mediaExtractor.getTrackCount();
            // 视频轨道格式
            MediaFormat videoFormat = null;
            // 视频轨道序号
            int videoTrackIndex = -1;
            // 检查是否有轨道
            if (trackCount <= 0) {
                // This return is inside the try block, so the finally block still runs and
                // onFinish is called even though no video info was reported.
                return false;
            }
            // 遍历轨道找到视频轨道
            for (int i = 0; i < trackCount; i++) {
                // If no track is video, videoFormat is left holding the last track's format, but
                // the check below returns before that format is used.
                videoFormat = mediaExtractor.getTrackFormat(i);
                // 检查媒体类型
                String mediaMimeType = videoFormat.getString(MediaFormat.KEY_MIME);
                // 检查是否时视频轨道
                if (mediaMimeType.startsWith("video/")) {
                    videoTrackIndex = i;
                    break;
                }
            }
            // 检查是否找到了视频轨道
            if (videoTrackIndex < 0) {
                return false;
            }
            // KEY_DURATION is in microseconds, and integer division truncates it to whole seconds;
            // for example, 12,500,000 µs gives 12. A format without a duration gives 0.
            long videoDuration = videoFormat.containsKey(MediaFormat.KEY_DURATION) ?
                    videoFormat.getLong(MediaFormat.KEY_DURATION) / 1000000 : 0;
            // 视频MIME类型
            String videoMime = videoFormat.containsKey(MediaFormat.KEY_MIME) ?
                    videoFormat.getString(MediaFormat.KEY_MIME) : null;
            // 视频宽度
            int videoWidth = videoFormat.containsKey(MediaFormat.KEY_WIDTH) ?
                    videoFormat.getInteger(MediaFormat.KEY_WIDTH) : 0;
            // 视频高度
            int videoHeight = videoFormat.containsKey(MediaFormat.KEY_HEIGHT) ?
                    videoFormat.getInteger(MediaFormat.KEY_HEIGHT) : 0;
            // 视频旋转角度
            int rotationDegrees = videoFormat.containsKey(MediaFormat.KEY_ROTATION) ?
                    videoFormat.getInteger(MediaFormat.KEY_ROTATION) : 0;
            // 检查是否时有效的视频轨道
            if (videoWidth <= 0 || videoHeight <= 0) {
                return false;
            }
            // 已找到视频轨道
            if (stateListener != null) {
                stateListener.onVideoInfoExtract(videoMime, videoDuration, videoWidth, videoHeight, rotationDegrees);
            }
            // 设置轨道
            mediaExtractor.selectTrack(videoTrackIndex);
            // 创建解码器
            decoder = MediaCodec.createDecoderByType(videoMime);
            // 定义输出缓冲区信息
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // 配置MediaCodec
            decoder.configure(videoFormat, null, null, 0);
            // 启动MediaCodec
            decoder.start();
            // 标记输入结束
            boolean isEndOfInput = false;
            // 标记输出结束
            boolean isEndOfOutput = false;
            // A null stopFlag means decoding runs until the decoder signals the end of its output.
            while (!isEndOfOutput && (stopFlag == null || !stopFlag.get())) {
                // 尝试获取一个输入缓冲区的索引
                int inputBufferIndex = isEndOfInput ? -1 : decoder.dequeueInputBuffer(KDefaultTimeout);
                // After end of input, the index is forced to -1, so later passes only drain
                // output. A negative index from dequeueInputBuffer means no input buffer became
                // free within the timeout.
                if (inputBufferIndex >= 0) {
                    // 获取输入缓冲区的内容
                    ByteBuffer inputBuffer = decoder.getInputBuffer(inputBufferIndex);
                    // 使用MediaExtractor填入数据到缓冲区
                    int sampleSize = mediaExtractor.readSampleData(inputBuffer, 0);
                    // A negative size means the selected track has no more samples. An empty
                    // buffer flagged end-of-stream lets the decoder flush its pending frames and
                    // later emit an output buffer carrying the same flag.
                    if (sampleSize < 0) {
                        // 结束条件：没有更多数据，设置结束标志
                        decoder.queueInputBuffer(inputBufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        isEndOfInput = true;
                    } else {
                        // 获取时间戳并将数据放入到MediaCodec的输入缓冲区中
                        long presentationTimeUs = mediaExtractor.getSampleTime();
                        // advance must follow the queueing, or the next pass would read the same
                        // sample again.
                        decoder.queueInputBuffer(inputBufferIndex, 0, sampleSize, presentationTimeUs, 0);
                        // 移动到下一个数据
                        mediaExtractor.advance();
                    }
                }
                // 尝试获取一个输出缓冲区
                int outputBufferIndex = decoder.dequeueOutputBuffer(bufferInfo, KDefaultTimeout);
                // A negative index (no frame ready yet, or a format or buffer change) ends
                // this drain until the next pass of the loop.
                while (outputBufferIndex >= 0) {
                    // 获取解码后的输出数据
                    Image image = decoder.getOutputImage(outputBufferIndex);
                    // Exceptions from the listener are caught here, so a failing callback neither
                    // ends decoding nor skips returning the buffer to the codec.
                    try {
                        // Skips zero-length output buffers, such as an empty end-of-stream buffer.
                        if (stateListener != null && bufferInfo.size > 0) {
                            // The timestamp passed is that of the decoded output buffer.
                            stateListener.onFrameExtract(image, bufferInfo.presentationTimeUs);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The frame goes back to the codec right after the callback returns, so the
                    // listener should finish using the Image inside onFrameExtract.
                    decoder.releaseOutputBuffer(outputBufferIndex, true);
                    // The flag is checked after the buffer is released, and it ends both the inner
                    // drain loop and the outer loop.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        isEndOfOutput = true;
                        break;
                    }
                    // 尝试获取下一个输出缓冲区
                    outputBufferIndex = decoder.dequeueOutputBuffer(bufferInfo, KDefaultTimeout);
                }
            }
        } catch (Exception e) {
            // Exceptions from the extractor or codec setup are printed, and the method goes on to
            // the finally block and returns true.
            e.printStackTrace();
        } finally {
            // 释放资源
            if (mediaExtractor != null) {
                // Each release has its own try, so a failure in one still lets the other release
                // and onFinish run.
                try {
                    mediaExtractor.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (decoder != null) {
                try {
                    decoder.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (stateListener != null) {
                stateListener.onFinish();
            }
        }
        return true;
    }

    /**
     * Every callback is invoked directly on the thread that calls extractMedia, in this order:
     * video info once, frames in decoder output order, then onFinish.
     */
    public interface OnExtractorStateListener {

        /**
         * 找到视频MediaFormatKey信息
         *
         * @param mime
         * @param duration      时长
         * @param width
         * @param height
         * @param rotateDegrees 旋转角度
         */
        void onVideoInfoExtract(String mime, long duration, int width, int height, int rotateDegrees);

        /**
         * 提取到视频帧
         *
         * @param frame
         * @param presentationTimeUs
         */
        void onFrameExtract(Image frame, long presentationTimeUs);

        /**
         * 视频帧提取完成
         */
        void onFinish();

    }

}
