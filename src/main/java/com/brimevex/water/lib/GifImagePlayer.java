/*
 * Plays an animated GIF frame by frame inside an ImageView. A singleton keeps two concurrent maps
 * that point at the same GifPlayData record: one keyed by the view's hashCode, and one keyed by
 * "path-hashCode". play() unbinds any other GIF from the view and registers an attach-state
 * listener. If the view is in a window, play() also posts a delayed start on the main looper.
 * start() launches a DecodeImageThread that pulls frames through GifImageHandleUtil.extractImage,
 * posts each frame to the main thread through RenderImageRunnable, and then sleeps the frame
 * interval. stop() flags that thread and cancels pending posts; detaching the view stops playback
 * and re-attaching it restarts playback.
 */
package com.brimevex.water.lib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GIF图片播放辅助类
 * 通过此类开启线程来播放GIF图片
 */
public class GifImagePlayer {

    /**
     * 当前应用资源Context对象
     */
    private Resources mAppResourcesContext;
    /**
     * 渲染以及gif数据绑定map
     */
    private Map<Integer, GifPlayData> mGifPlayTargetMap = new ConcurrentHashMap<>();
    /**
     * 播放gif的表key-渲染gif数据表value
     */
    private Map<String, GifPlayData> mGifPlayDataMap = new ConcurrentHashMap<>();

    /**
     * 渲染target以及播放gif播放路径的分隔符
     */
    private final String KPlayPathTagKeySplit = "-";
    /**
     * 延时开始播放时间间隔
     */
    private final long KDelayStartTimeInterval = 100;
    /**
     * 每帧图片播放间隔最小值,单位：毫秒
     */
    private final long KFrameDelayTimeIntervalMin = 40;

    /**
     * 获取GIF图片播放辅助类的单例对象
     */
    public static GifImagePlayer getInstance() {
        // Holder idiom: the JVM creates the instance when InstanceCreator is first initialized, on
        // the first call here, and class initialization is thread-safe.
        return InstanceCreator.mInstance;
    }

    /**
     * 构造函数
     */
    private GifImagePlayer() {
    }

    /**
     * 播放指定渲染控件上的GIF图片
     *
     * @param gifFilePath           gif文件路径
     * @param targetRenderImageView 播放gif的图片控件
     * @param targetExtra           回调状态监听对象时的参数对象
     * @param playStateListener     gif动画播放状态监听
     */
    public void play(String gifFilePath,
                     ImageView targetRenderImageView,
                     Object targetExtra,
                     final OnPlayStateListener playStateListener) {

        // Bad input is rejected before any map is touched, and it is reported as "para empty" only
        // when a listener was given.
        if (gifFilePath == null || targetRenderImageView == null || targetRenderImageView.getResources() == null) {
            if (playStateListener != null) {
                playStateListener.onPlayError(gifFilePath, "para empty", targetExtra);
            }
            return;
        }

        GifPlayData mGifPlayData;
        String mGifFilePath = new String(gifFilePath);

        // The Resources of the first view ever played are kept and reused by every decode thread
        // to build each frame's BitmapDrawable, whatever view it targets.
        if (mAppResourcesContext == null) {
            mAppResourcesContext = targetRenderImageView.getResources();
        }

        // The view-to-record map holds one record per view hash, so a view is bound to one GIF at
        // a time.
        mGifPlayData = mGifPlayTargetMap.get(targetRenderImageView.hashCode());

        // 检查渲染图片控件是否已被使用
        if (mGifPlayData != null && mGifPlayData.sourceFilePath != null) {
            // When the view switches to a different path, the old record is stopped and removed
            // from both maps, and its attach listener is detached. The old thread's next frame
            // lookup then finds no record and it returns false.
            if (!mGifPlayData.sourceFilePath.equals(mGifFilePath)) {
                // 渲染图片控件已被其它gif使用,回收当前状态
                this.stop(mGifPlayData.sourceFilePath, targetRenderImageView);

                // Keys join path and view hash, e.g. path "a.gif" on a view whose hashCode is
                // 12345 gives "a.gif-12345"; stop, release and the decode callbacks rebuild the
                // same string.
                String playPathTagKey = mGifPlayData.sourceFilePath + KPlayPathTagKeySplit + targetRenderImageView.hashCode();
                mGifPlayDataMap.remove(playPathTagKey);
                mGifPlayTargetMap.remove(targetRenderImageView.hashCode());
                targetRenderImageView.removeOnAttachStateChangeListener(mGifPlayData.viewAttacheStateListener);
            }
        }

        // 播放gif数据
        {
            // Playing the same path again on the same view reuses its record, keeping its
            // handlers, runnables and listener objects.
            String playPathTagKey = mGifFilePath + KPlayPathTagKeySplit + targetRenderImageView.hashCode();
            mGifPlayData = mGifPlayDataMap.get(playPathTagKey);

            if (mGifPlayData == null) {
                mGifPlayData = new GifPlayData();
                mGifPlayDataMap.put(playPathTagKey, mGifPlayData);
            } else if (mGifPlayData.decodeImageThread != null) {
                // The render task sets this flag when it finds no view, and the thread reference
                // is left in place. Such a record rejects the call with "play stop requesting" and
                // keeps its old binding.
                if (mGifPlayData.decodeImageThread.isStopRequest) {
                    if (playStateListener != null) {
                        playStateListener.onPlayError(mGifFilePath, "play stop requesting", targetExtra);
                    }
                    return;
                }
            }
        }

        // For a repeated play of the same path this simply re-puts the same record.
        mGifPlayTargetMap.put(targetRenderImageView.hashCode(), mGifPlayData);

        mGifPlayData.sourceFilePath = mGifFilePath;

        // One listener object per record; removing it before adding keeps repeated play() calls on
        // the same view from registering it twice.
        if (mGifPlayData.viewAttacheStateListener == null) {
            mGifPlayData.viewAttacheStateListener = new ViewAttacheStateListener();
        }

        mGifPlayData.targetStateListener = playStateListener;
        mGifPlayData.targetExtra = targetExtra;

        targetRenderImageView.removeOnAttachStateChangeListener(mGifPlayData.viewAttacheStateListener);
        targetRenderImageView.addOnAttachStateChangeListener(mGifPlayData.viewAttacheStateListener);

        // A view without a window token is not attached yet, so nothing starts here and
        // onViewAttachedToWindow starts it later. The view reference is set here because detaching
        // clears it.
        if (targetRenderImageView.getWindowToken() != null) {
            mGifPlayData.targetRenderImageView = targetRenderImageView;
            this.startDelay(mGifPlayData, targetRenderImageView);
        }
    }

    /**
     * 结束播放指定渲染图片控件上的GIF图片
     *
     * @param gifFilePath           gif文件路径
     * @param targetRenderImageView 播放gif的图片控件
     */
    public void stop(String gifFilePath, View targetRenderImageView) {
        // Only the key is rebuilt, so an unknown path/view pair is a no-op. Both maps keep the
        // record so a later attach can restart it.
        if (gifFilePath == null || targetRenderImageView == null) {
            return;
        }

        GifPlayData mGifPlayData;
        String playPathTagKey;

        playPathTagKey = gifFilePath + KPlayPathTagKeySplit + targetRenderImageView.hashCode();
        mGifPlayData = mGifPlayDataMap.get(playPathTagKey);

        if (mGifPlayData == null) {
            return;
        }

        // The thread copies its path once when run() begins, so clearing sourceFilePath only stops
        // a thread that has not started yet; a running one sees isStopRequest at its next check.
        if (mGifPlayData.decodeImageThread != null) {
            mGifPlayData.decodeImageThread.sourceFilePath = null;
            mGifPlayData.decodeImageThread.isStopRequest = true;
            mGifPlayData.decodeImageThread = null;
        }

        // The runnable objects are reused, so the key is cleared first; a start already taken off
        // the queue then returns early, while removeCallbacks drops queued ones.
        if (mGifPlayData.gifDelayStartHandler != null && mGifPlayData.gifDelayStartRunnable != null) {
            mGifPlayData.gifDelayStartRunnable.playPathTagKey = null;
            mGifPlayData.gifDelayStartHandler.removeCallbacks(mGifPlayData.gifDelayStartRunnable);
        }
        if (mGifPlayData.gifPlayHandler != null && mGifPlayData.gifPlayRunnable != null) {
            mGifPlayData.gifPlayRunnable.playPathTagKey = null;
            // Dropping the pending drawable makes an already-dequeued render task return without
            // drawing and releases the last frame reference.
            mGifPlayData.gifPlayRunnable.waitRenderImageDrawable = null;
            mGifPlayData.gifPlayHandler.removeCallbacks(mGifPlayData.gifPlayRunnable);
        }
    }

    /**
     * 回收指定渲染图片控件以及其播放的gif图片
     *
     * @param targetRenderImageView 播放gif的图片控件
     */
    public void release(View targetRenderImageView) {
        if (targetRenderImageView == null) {
            return;
        }

        GifPlayData mGifPlayData;
        String playPathTagKey;

        // Unlike stop(), release removes the record from both maps, so a later attach of this view
        // finds nothing and does not restart.
        mGifPlayData = mGifPlayTargetMap.remove(targetRenderImageView.hashCode());

        if (mGifPlayData != null) {
            targetRenderImageView.removeOnAttachStateChangeListener(mGifPlayData.viewAttacheStateListener);
            this.stop(mGifPlayData.sourceFilePath, targetRenderImageView);

            playPathTagKey = mGifPlayData.sourceFilePath
                    + KPlayPathTagKeySplit
                    + targetRenderImageView.hashCode();
            mGifPlayDataMap.remove(playPathTagKey);
        }
    }

    /**
     * 启动延时开始gif播放线程
     *
     * @param mGifPlayData          播放gif的数据表
     * @param targetRenderImageView 播放gif的图片控件
     */
    private void startDelay(GifPlayData mGifPlayData, View targetRenderImageView) {
        if (mGifPlayData == null || targetRenderImageView == null) {
            return;
        }

        String playPathTagKey;

        // Handler and runnable are created once per record and reused for every later start.
        if (mGifPlayData.gifDelayStartHandler == null) {
            mGifPlayData.gifDelayStartHandler = new Handler(Looper.getMainLooper());
        }
        if (mGifPlayData.gifDelayStartRunnable == null) {
            mGifPlayData.gifDelayStartRunnable = new DelayStartRunnable();
        }

        playPathTagKey = mGifPlayData.sourceFilePath + KPlayPathTagKeySplit + targetRenderImageView.hashCode();
        mGifPlayData.gifDelayStartRunnable.playPathTagKey = playPathTagKey;

        // Removing before posting collapses repeated play or attach calls within the 100 ms delay
        // into one start.
        mGifPlayData.gifDelayStartHandler.removeCallbacks(mGifPlayData.gifDelayStartRunnable);
        mGifPlayData.gifDelayStartHandler.postDelayed(mGifPlayData.gifDelayStartRunnable, KDelayStartTimeInterval);
    }

    /**
     * 启动gif图片播放线程
     *
     * @param mGifPlayData 播放gif的数据表
     */
    private void start(GifPlayData mGifPlayData) {
        // If the view was detached during the delay, its reference was cleared and nothing starts.
        if (mGifPlayData == null || mGifPlayData.targetRenderImageView == null) {
            return;
        }

        String playPathTagKey;

        playPathTagKey = mGifPlayData.sourceFilePath
                + KPlayPathTagKeySplit
                + mGifPlayData.targetRenderImageView.hashCode();
        // The render task gets the current key so frames posted by the new thread look up this
        // record.
        mGifPlayData.gifPlayRunnable.playPathTagKey = playPathTagKey;

        // 结束正在播放gif的线程
        if (mGifPlayData.decodeImageThread != null) {
            mGifPlayData.decodeImageThread.sourceFilePath = null;
            mGifPlayData.decodeImageThread.isStopRequest = true;
        }

        mGifPlayData.decodeImageThread = new DecodeImageThread();
        mGifPlayData.decodeImageThread.sourceFilePath = mGifPlayData.sourceFilePath;
        // The view hash travels as the extractImage target and comes back in each callback to
        // rebuild the record key.
        mGifPlayData.decodeImageThread.targetRenderCode = mGifPlayData.targetRenderImageView.hashCode();
        mGifPlayData.decodeImageThread.start();

        if (mGifPlayData.targetStateListener != null) {
            // onPlayStart is reported when the thread is launched, before any frame has been
            // drawn.
            mGifPlayData.targetStateListener.onPlayStart(mGifPlayData.sourceFilePath, mGifPlayData.targetExtra);
        }
    }

    /**
     * 当gif播放线程结束回调
     *
     * @param mGifPlayData 播放gif的数据表,可能为null
     */
    private void onDecodeImageThreadExit(GifPlayData mGifPlayData) {
    }

    /**
     * 单例创建对象
     */
    private static class InstanceCreator {
        private static GifImagePlayer mInstance = new GifImagePlayer();
    }

    /**
     * 单个渲染目标以及gif图片绑定的数据表和播放数据表
     */
    private class GifPlayData {
        /**
         * gif动画播放界面渲染的ImageView
         */
        private ImageView targetRenderImageView;
        /**
         * gif文件路径
         */
        private String sourceFilePath;
        /**
         * gif动画播放状态监听
         */
        private OnPlayStateListener targetStateListener;
        /**
         * 回调状态监听对象时的参数对象
         */
        private Object targetExtra;
        /**
         * gif动画播放线程
         */
        private DecodeImageThread decodeImageThread;
        /**
         * 渲染gif动画帧到ImageView中的Handler
         */
        private Handler gifPlayHandler;
        /**
         * 渲染gif动画帧到ImageView中的任务{@linkplain RenderImageRunnable}
         */
        private RenderImageRunnable gifPlayRunnable;
        /**
         * 控件附着状态变化监听
         */
        private ViewAttacheStateListener viewAttacheStateListener;
        /**
         * 延时开始gif动画的Handler
         */
        private Handler gifDelayStartHandler;
        /**
         * 延时开始gif动画的任务{@linkplain DelayStartRunnable}
         */
        private DelayStartRunnable gifDelayStartRunnable;

        /**
         * The render handler and runnable are built with the record, on the main looper, so
         * start() can set the runnable's key without a null check. The single runnable per record
         * means a newer frame replaces a pending one.
         */
        public GifPlayData() {
            gifPlayHandler = new Handler(Looper.getMainLooper());
            gifPlayRunnable = new RenderImageRunnable();
        }
    }

    /**
     * 控件附着状态改变监听
     */
    private class ViewAttacheStateListener implements View.OnAttachStateChangeListener {
        @Override
        public void onViewAttachedToWindow(View v) {
            // Views never passed to play(), or already released, have no record and are ignored.
            GifPlayData mGifPlayData = mGifPlayTargetMap.get(v.hashCode());

            if (mGifPlayData == null) {
                return;
            }

            // The listener is registered only by play(), which takes an ImageView.
            mGifPlayData.targetRenderImageView = (ImageView) v;

            // Re-attaching restarts decoding from the beginning after the usual 100 ms delay.
            startDelay(mGifPlayData, v);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            GifPlayData mGifPlayData;

            mGifPlayData = mGifPlayTargetMap.get(v.hashCode());

            if (mGifPlayData == null) {
                return;
            }

            // Clearing the view makes a pending start() return and makes decode callbacks return
            // false. The record stays in both maps for the next attach.
            mGifPlayData.targetRenderImageView = null;

            // 停止gif动画
            GifImagePlayer.this.stop(mGifPlayData.sourceFilePath, v);
        }
    }

    /**
     * 播放GIF动画帧进行渲染的任务,通过{@linkplain Handler#post(Runnable)}执行
     */
    private class RenderImageRunnable implements Runnable {
        private String playPathTagKey;
        private Drawable waitRenderImageDrawable;

        @Override
        public void run() {
            // stop() clears the key and drawable, so a task already posted does nothing.
            if (playPathTagKey == null || waitRenderImageDrawable == null) {
                return;
            }

            GifPlayData mGifPlayData;
            mGifPlayData = mGifPlayDataMap.get(playPathTagKey);

            if (mGifPlayData == null || mGifPlayData.targetRenderImageView == null) {
                if (mGifPlayData.decodeImageThread != null) {
                    mGifPlayData.decodeImageThread.isStopRequest = true;
                }
                waitRenderImageDrawable = null;
                return;
            }

            // The handler runs on the main looper, which is where view setters must be called.
            mGifPlayData.targetRenderImageView.setImageDrawable(waitRenderImageDrawable);
        }
    }

    /**
     * 延时启动GIF动画播放的任务
     */
    private class DelayStartRunnable implements Runnable {
        private String playPathTagKey;

        @Override
        public void run() {
            // A key cleared by stop() cancels a start that had already been dequeued.
            if (playPathTagKey == null) {
                return;
            }

            GifPlayData mGifPlayData;

            mGifPlayData = mGifPlayDataMap.get(playPathTagKey);
            // The record may have been removed by release() or a path switch; start() returns on
            // null.
            start(mGifPlayData);
        }
    }

    /**
     * 获取GIF图片帧方线程
     */
    private class DecodeImageThread extends Thread {
        /**
         * 获取GIF图片路径
         */
        private String sourceFilePath;
        /**
         * GIF图片渲染视图对象的hash值
         */
        private int targetRenderCode;

        /**
         * 线程请求状态
         */
        private volatile boolean isStopRequest;

        @Override
        public void run() {
            // 取本地副本,避免被其它线程置空
            String mSourceFilePath = sourceFilePath;
            // The path is copied once; if stop() cleared it before run() began, the thread exits
            // without decoding.
            if (mSourceFilePath == null) {
                GifImagePlayer.this.onDecodeImageThreadExit(null);
                return;
            }

            // Each callback's boolean result goes back to extractImage, and it is true only while
            // no stop has been requested and the record is still bound.
            GifImageHandleUtil.extractImage(mSourceFilePath, targetRenderCode, new GifImageHandleUtil.OnExtractStateListener() {
                @Override
                public boolean onFrameExtracted(String fileSource, Bitmap frameBitmap, int bitmapWidth, int bitmapHeight, int bitmapTimeInterval, Object target) {
                    // A stop request or any invalid frame data (null bitmap, zero size,
                    // non-Integer target) ends with false.
                    if (isStopRequest || frameBitmap == null || fileSource == null
                            || target == null || bitmapWidth <= 0 || bitmapHeight <= 0 || !(target instanceof Integer)) {
                        GifImagePlayer.this.onDecodeImageThreadExit(null);
                        return false;
                    }

                    GifPlayData mGifPlayData;

                    String playPathTagKey = fileSource
                            + KPlayPathTagKeySplit
                            + ((Integer) target).intValue();
                    // The record is looked up again for every frame, so a release, path switch or
                    // detach in between stops this thread.
                    mGifPlayData = mGifPlayDataMap.get(playPathTagKey);

                    if (isStopRequest || mGifPlayData == null || mGifPlayData.targetRenderImageView == null) {
                        GifImagePlayer.this.onDecodeImageThreadExit(mGifPlayData);
                        return false;
                    }

                    // 检查渲染图片控件是否已被使用
                    {
                        // The view must still be bound to this path. For example, if the view
                        // moved from a.gif to b.gif, this old a.gif thread sees b.gif and returns
                        // false.
                        GifPlayData mCheckGifPlayData = mGifPlayTargetMap.get(mGifPlayData.targetRenderImageView.hashCode());

                        if (mCheckGifPlayData == null || mCheckGifPlayData.sourceFilePath == null) {
                            GifImagePlayer.this.onDecodeImageThreadExit(mGifPlayData);
                            return false;
                        }
                        if (!mCheckGifPlayData.sourceFilePath.equals(fileSource)) {
                            GifImagePlayer.this.onDecodeImageThreadExit(mGifPlayData);
                            return false;
                        }
                    }

                    // 将bitmap转换成Drawable对象
                    Drawable frameDrawable = new BitmapDrawable(mAppResourcesContext, frameBitmap);
                    // Bounds use the frame's pixel size as reported by the extractor.
                    frameDrawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
                    // The drawable is handed over through the record's shared runnable; a post
                    // that has not run yet will show this newer frame.
                    mGifPlayData.gifPlayRunnable.waitRenderImageDrawable = frameDrawable;
                    mGifPlayData.gifPlayHandler.post(mGifPlayData.gifPlayRunnable);

                    // 播放时间间隔
                    long sleepTime = bitmapTimeInterval;
                    // Intervals below 40 ms are raised, e.g. 0 or 20 becomes 40, while 100 stays
                    // 100.
                    if (sleepTime < KFrameDelayTimeIntervalMin) {
                        sleepTime = KFrameDelayTimeIntervalMin;
                    }

                    try {
                        // An interrupted sleep is ignored; the stop flag is checked right after.
                        Thread.sleep(sleepTime);
                    } catch (Exception e) {
                    }

                    // 检查线程状态,执行停止请求
                    if (!isStopRequest) {
                        // Checking after the sleep lets a stop issued during the wait end the
                        // thread without drawing another frame.
                        return true;
                    }

                    GifImagePlayer.this.onDecodeImageThreadExit(mGifPlayData);
                    return false;
                }

                @Override
                public void onFrameExtractFailed(String fileSource, String extractFailedDesc, Object target) {
                    GifPlayData mGifPlayData;

                    // The error reaches the listener only if the record still exists under this
                    // key.
                    String playPathTagKey = fileSource
                            + KPlayPathTagKeySplit
                            + ((Integer) target).intValue();
                    mGifPlayData = mGifPlayDataMap.get(playPathTagKey);

                    if (mGifPlayData != null && mGifPlayData.targetStateListener != null) {
                        mGifPlayData.targetStateListener.onPlayError(fileSource, extractFailedDesc, mGifPlayData.targetExtra);
                    }
                }

                @Override
                public boolean onAllFrameExtracted(String fileSource, Object target) {
                    GifPlayData mGifPlayData;

                    String playPathTagKey = fileSource
                            + KPlayPathTagKeySplit
                            + ((Integer) target).intValue();
                    mGifPlayData = mGifPlayDataMap.get(playPathTagKey);

                    if (mGifPlayData != null && mGifPlayData.targetStateListener != null) {
                        // onPlayEnd is reported every time this callback fires; the result is
                        // still true unless a stop was requested.
                        mGifPlayData.targetStateListener.onPlayEnd(fileSource, mGifPlayData.targetExtra);
                    }

                    if (!isStopRequest) {
                        return true;
                    }

                    GifImagePlayer.this.onDecodeImageThreadExit(mGifPlayData);
                    return false;
                }
            });
        }
    }

    /**
     * GIF动画播放状态改变监听
     */
    public interface OnPlayStateListener {
        /**
         * 通知GIF动画开始播放
         *
         * @param sourceFilePath 原始Gif文件路径
         * @param extra          外部传入参数
         */
        void onPlayStart(String sourceFilePath, Object extra);

        /**
         * 通知GIF动画播放出错
         *
         * @param sourceFilePath  原始Gif文件路径
         * @param errorDescribute 错误描述
         * @param extra           外部传入参数
         */
        void onPlayError(String sourceFilePath, String errorDescribute, Object extra);

        /**
         * 通知GIF动画播放完毕
         *
         * @param sourceFilePath 原始Gif文件路径
         * @param extra          外部传入参数
         */
        void onPlayEnd(String sourceFilePath, Object extra);
    }
}
