/*
 * Loads local image files into ImageViews or listener callbacks. It decodes them on at most two
 * background threads and keeps the decoded bitmaps in memory. The cache key is the file path plus
 * a thumb or circle-thumb suffix. A public loadImage call stores its arguments in a pooled
 * ImageRequestCallPara and posts a DelayRequestRunnable to the main looper. When that runs,
 * loadImageInternal does one of three things: starts GIF playback, answers from the decoded or
 * idle cache through a MainThreadNotifyHandler, or queues one shared ImageRequest per key for the
 * ImageHandleThread workers. Each caller is keyed by the hashCode of its view or listener, and
 * every caller waiting on a key gets a TargetContext. Releasing the last caller of a key moves its
 * bitmaps into an idle map, which a main-looper sweep empties once entries have sat unused for
 * five seconds.
 */
package com.brimevex.water.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.garsatro.photomaster.base.RootApp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Process-wide singleton. Its maps are shared between the main thread, which registers callers and
 * delivers results, and the worker threads, which decode. The concurrent maps hold active state.
 * The idle map and the waiting queue are plain collections, each paired with its own lock.
 */
public class ImageManager {
    /**
     * Cap on pooled ImageRequestCallPara objects. pushIdleImageRequestCallPara drops any object
     * offered once the pool already holds 100.
     */
    private final int KImageRequestRecyclePoolMaxCount = 100;
    /**
     * Limit on live ImageHandleThread workers. It is checked against
     * mCurrentImageHandleThreadCount before a new worker is started, both on enqueue and when a
     * worker exits.
     */
    private final int KImageHandleThreadMaxCount = 2;

    /**
     * Pixel bound for thumb and circle-thumb decodes. It picks inSampleSize, and it also caps the
     * diameter of a circle thumb.
     */
    private final int KImageThumbMaxDecodeDensity = 320;
    /**
     * Pixel bound for full-image decodes. Files whose longer side exceeds it are subsampled toward
     * it.
     */
    private final int KImageOriginMaxDecodeDensity = 2048;
    /**
     * Longer-side size, in pixels, of the downscaled copy that gpuGaussBlur blurs. Blurring this
     * small copy rather than the full bitmap keeps the RenderScript pass small.
     */
    private static final int KBlurImageBaseMaxSize = 96;
    //posting Runnable as soon as possible
    private final long KDelayRequestTimeInterval = 0;
    /**
     * Minimum age, in milliseconds, of an idle entry before the sweep drops it. The same value is
     * the interval between sweeps while idle entries remain.
     */
    private final long KReleaseIdleImageMinTimeInterval = 5000L;

    /**
     * Holder class: the JVM creates the singleton when getInstance first touches this class, and
     * class initialisation makes that creation thread-safe without explicit locking.
     */
    private static class InstanceCreator {
        private static ImageManager mInstance = new ImageManager();
    }

    /**
     * Suffixes appended to the path to form the pathKey. Thumb, circle thumb and full decodes of
     * one file are therefore cached and requested separately; for example, "/a.jpg" asked as a
     * thumb becomes "/a.jpg_Thumb".
     */
    private final String KRequestThumbImageTag = "_Thumb";
    private final String KRequestCircleThumbImageTag = "_Circle_Thumb";

    /**
     * True while the sweep runnable is posted and not yet run. It keeps releaseImage and
     * doSingleNotify from posting a second sweep.
     */
    private boolean mIsDelayReleaseIdleImageInProgress;

    /**
     * Main-looper handler that runs the idle sweep.
     */
    private Handler mDelayReleaseIdleImageHandler = new Handler(Looper.getMainLooper());
    /**
     * Idle sweep. It drops idle entries at least five seconds old and reposts itself while any
     * younger entries remain.
     */
    private Runnable mDelayReleaseIdleImageRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared first so that the reschedule check at the end of the sweep can post again.
            mIsDelayReleaseIdleImageInProgress = false;
            // With nothing idle there is nothing to sweep, and no repost follows. The next
            // releaseImage that parks a bitmap starts the cycle again.
            if(mIdleImageInfoWithPathKeyMap.size() <= 0) {return;}
            List<IdleImageInfo> idleImageInfoList = null;
            // Expired entries are only collected under the read lock. The removals below take the
            // write lock one by one, because a ReentrantReadWriteLock reader cannot upgrade to the
            // write lock while it still holds the read lock.
            mIdleImageInfoWithPathKeyCollectionLock.readLock().lock();
            try {
                IdleImageInfo imageInfo;
                long cur = System.currentTimeMillis();
                for(Map.Entry<String, IdleImageInfo> item : mIdleImageInfoWithPathKeyMap.entrySet()) {
                    if(item == null || item.getValue() == null) {continue;}
                    imageInfo = item.getValue();
                    // Example: an entry parked at time 1000 and checked at 5500 is 4500 ms old, so
                    // it stays until the next sweep; checked at 6000, it is collected.
                    if(cur - imageInfo.idleStartFromTime < KReleaseIdleImageMinTimeInterval) {continue;}
                    if(idleImageInfoList == null) {
                        idleImageInfoList = new ArrayList<>();
                    }
                    idleImageInfoList.add(imageInfo);
                }
            }catch (Exception exception) {
                exception.printStackTrace();
            }finally {
                mIdleImageInfoWithPathKeyCollectionLock.readLock().unlock();
            }
            // Removal drops only this map's reference to the bitmaps. Nothing is recycled here, so
            // a view still showing one of them keeps a valid bitmap.
            if(idleImageInfoList != null) {
                for (IdleImageInfo info : idleImageInfoList) {
                    removeIdleImageInfoWithPathKeyFromMap(mIdleImageInfoWithPathKeyMap, mIdleImageInfoWithPathKeyCollectionLock, info.pathKey);
                }
            }
            // Entries younger than five seconds survive this pass, so another sweep is scheduled
            // one interval later.
            if(mIdleImageInfoWithPathKeyMap.size() <= 0) {return;}
            if(!mIsDelayReleaseIdleImageInProgress) {
                mIsDelayReleaseIdleImageInProgress = true;
                mDelayReleaseIdleImageHandler.postDelayed(mDelayReleaseIdleImageRunnable, KReleaseIdleImageMinTimeInterval);
            }
        }
    };

    /**
     * Calls accepted by loadImage but not yet run, keyed by caller tag. An entry lives only until
     * its DelayRequestRunnable removes it, or until a newer call or a release for the same caller
     * cancels it.
     */
    private Map<Integer, ImageRequestCallPara> mPendingImageRequestCallParaMap = new ConcurrentHashMap<>();
    /**
     * One decode request per pathKey, shared by every caller that wants that key. releaseImage
     * removes it when the last caller for the key goes away.
     */
    private Map<String, ImageRequest> mAllImageRequestWithPathKeyMap = new ConcurrentHashMap<>();
    /**
     * The current TargetContext of each caller, keyed by the view or listener hashCode. A caller
     * has at most one context here at a time.
     */
    private Map<Integer, TargetContext> mAllTargetContextWithCallerTagKeyMap = new ConcurrentHashMap<>();
    /**
     * For each pathKey, the callers waiting on it, keyed by caller tag. doAllNotify removes the
     * whole inner map when a decode finishes and notifies everyone in it.
     */
    private Map<String, Map<Integer, TargetContext>> mAllCallerTargetContextWithPathKeyMap = new ConcurrentHashMap<>();

    /**
     * Bitmaps decoded for keys that still have callers. When the last caller is released,
     * releaseImage moves the entry into the idle map.
     */
    private Map<String, DecodedImageInfo> mDecodedImageWithPathKeyMap = new ConcurrentHashMap<>();

    /**
     * Guards mWaitingImageRequestQueue, a plain LinkedList that the main thread and the workers
     * both modify.
     */
    private ReentrantLock mWaitingImageRequestQueueLock = new ReentrantLock();
    private LinkedList<ImageRequest> mWaitingImageRequestQueue = new LinkedList<>();

    /**
     * Guards mIdleImageInfoWithPathKeyMap. Puts, gets and removes go through the three helper
     * methods that take this lock.
     */
    private ReentrantReadWriteLock mIdleImageInfoWithPathKeyCollectionLock = new ReentrantReadWriteLock();
    private Map<String, IdleImageInfo> mIdleImageInfoWithPathKeyMap = new HashMap<>();

    /**
     * Guards the recycle pool, which loadImage and DelayRequestRunnable can both touch.
     */
    private ReentrantLock mRecycleImageRequestCallParaCollectionLock = new ReentrantLock();
    private LinkedList<ImageRequestCallPara> mRecycleImageRequestCallParaPool = new LinkedList<>();

    /**
     * Number of live ImageHandleThread workers. It is incremented before a start and decremented
     * on a failed start or on thread exit.
     */
    private AtomicInteger mCurrentImageHandleThreadCount = new AtomicInteger(0);

    /**
     * Private constructor: the only instance is the one built in InstanceCreator.
     */
    private ImageManager() {
    }

    /**
     * Returns the single shared instance; every caller sees the same maps and queues.
     */
    public static ImageManager getInstance() {
        return InstanceCreator.mInstance;
    }

    /**
     * gpu gauss blur.
     */
    public static Bitmap gpuGaussBlur(Context context, Bitmap bitmap) {
        // A missing context, a missing bitmap or a recycled bitmap makes the method return its
        // input unchanged.
        if(context == null || bitmap == null || bitmap.isRecycled()) {return bitmap;}
        // ScriptIntrinsicBlur needs API 17. On older devices the input comes back unblurred, at
        // full size.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {//jellybean-mr1
            // With a scale ratio of 1.0, the two "origin" sizes below equal the bitmap's own width
            // and height.
            float bitmapScaleRatio = 1.0f;
            // ScriptIntrinsicBlur accepts radii in the range above 0 up to 25, so 25 is the
            // strongest blur it allows.
            float radius = 25;
            int blurOriginWidth = Math.round(bitmap.getWidth() * bitmapScaleRatio);
            int blurOriginHeight = Math.round(bitmap.getHeight() * bitmapScaleRatio);
            int blurScaleWidth = 96;
            int blurScaleHeight = 96;
            // Each branch keeps the aspect ratio and brings the longer side to 96. For 100x50 only
            // the width exceeds 96, so the height becomes 50*0.96 = 48, giving 96x48. For 400x300
            // both sides exceed 96 and width is longer: 300*96/400 = 72, giving 96x72.
            if(blurOriginWidth > KBlurImageBaseMaxSize && blurOriginHeight <= KBlurImageBaseMaxSize) {
                blurScaleHeight = (int) (blurOriginHeight * (KBlurImageBaseMaxSize / (float) blurOriginWidth));
                blurScaleWidth = KBlurImageBaseMaxSize;
            }else if(blurOriginHeight > KBlurImageBaseMaxSize && blurOriginWidth <= KBlurImageBaseMaxSize) {
                blurScaleWidth = (int) (blurOriginWidth * (KBlurImageBaseMaxSize / (float) blurOriginHeight));
                blurScaleHeight = KBlurImageBaseMaxSize;
            }else if(blurOriginWidth > KBlurImageBaseMaxSize && blurOriginHeight > KBlurImageBaseMaxSize) {
                if(blurOriginWidth >= blurOriginHeight) {
                    blurScaleHeight = (int) (blurOriginHeight * (KBlurImageBaseMaxSize / (float) blurOriginWidth));
                    blurScaleWidth = KBlurImageBaseMaxSize;
                }else if(blurOriginHeight >= blurOriginWidth) {
                    blurScaleWidth = (int) (blurOriginWidth * (KBlurImageBaseMaxSize / (float) blurOriginHeight));
                    blurScaleHeight = KBlurImageBaseMaxSize;
                }
            }else {
                // Small images, with both sides at or below 96, are not shrunk: the width grows by
                // one pixel and the height stays. For example, 50x40 becomes 51x40.
                blurScaleWidth = blurOriginWidth + 1;
                blurScaleHeight = blurOriginHeight;
            }
            // A truncated side can reach zero for very thin images, for example 1000x5 gives
            // 5*0.096 = 0.48, which truncates to 0; the zero check turns it into 1, since a bitmap
            // needs positive sizes. Filtering is off, so the downscale uses nearest-neighbour
            // sampling.
            Bitmap blurSourceBitmap = Bitmap.createScaledBitmap(bitmap, blurScaleWidth == 0 ? 1 : blurScaleWidth, blurScaleHeight == 0 ? 1 : blurScaleHeight, false);
            // Keeps the radius at least 1; with the fixed 25 it stays 25.
            radius = Math.max(radius, 1);
            // A fresh RenderScript context is created for each call and destroyed before
            // returning, so no RenderScript state outlives the call.
            RenderScript renderScript = RenderScript.create(context.getApplicationContext());
            Allocation allocationSource = Allocation.createFromBitmap(renderScript, blurSourceBitmap);
            // The output allocation copies the input's type, so it has the same size and element
            // layout.
            Allocation allocationBlurTarget = Allocation.createTyped(renderScript, allocationSource.getType());
            // U8_4 is four unsigned bytes per pixel, which matches the layout of an ARGB_8888
            // bitmap.
            ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            scriptIntrinsicBlur.setInput(allocationSource);
            scriptIntrinsicBlur.setRadius(radius);
            scriptIntrinsicBlur.forEach(allocationBlurTarget);
            // The blurred pixels overwrite the small scaled copy, and that copy replaces bitmap as
            // the return value. Callers therefore receive an image about 96 pixels on its longer
            // side and must stretch it for display.
            allocationBlurTarget.copyTo(blurSourceBitmap);
            renderScript.destroy();
            bitmap = blurSourceBitmap;
        }
        return bitmap;
    }

    /*
     *=====================================================
      * Public method.
     *=====================================================
     */

    public boolean loadImage(String localFilePath, ImageView targetUIImageView, boolean isLoadThumbImage) {
        // A value of -1 for both placeholder ids means "none": views are only given a resource
        // when an id is above zero.
        return loadImage(localFilePath, targetUIImageView, -1, -1, false, isLoadThumbImage, false, null, null);
    }

    public boolean loadImage(String localFilePath, ImageView targetUIImageView, boolean isRenderAnimationGif, boolean isLoadThumbImage) {
        // Same as the plain overload, but a GIF file is played as an animation when the view path
        // is taken.
        return loadImage(localFilePath, targetUIImageView, -1, -1, isRenderAnimationGif, isLoadThumbImage, false, null, null);
    }

    public boolean loadImage(String localFilePath, ImageView targetUIImageView, int placeHolderResourceID, boolean isLoadThumbImage, Object callerExtra) {
        // The placeholder is shown at once. The error placeholder stays unset, so on failure the
        // view keeps whatever the error path leaves in it.
        return loadImage(localFilePath, targetUIImageView, placeHolderResourceID, -1, false, isLoadThumbImage, false, callerExtra, null);
    }

    public boolean loadImage(String localFilePath, ImageView targetUIImageView, int placeHolderResourceID, boolean isRenderAnimationGif, boolean isLoadThumbImage, Object callerExtra) {
        return loadImage(localFilePath, targetUIImageView, placeHolderResourceID, -1, isRenderAnimationGif, isLoadThumbImage, false, callerExtra, null);
    }

    public boolean loadImage(String localFilePath, ImageView targetUIImageView, int placeHolderResourceID, int errorPlaceHolderResourceID, boolean isLoadThumbImage) {
        return loadImage(localFilePath, targetUIImageView, placeHolderResourceID, errorPlaceHolderResourceID, false, isLoadThumbImage, false, null, null);
    }

    public boolean loadImage(String localFilePath, ImageView targetUIImageView, int placeHolderResourceID, int errorPlaceHolderResourceID, boolean isRenderAnimationGif, boolean isLoadThumbImage) {
        return loadImage(localFilePath, targetUIImageView, placeHolderResourceID, errorPlaceHolderResourceID, isRenderAnimationGif, isLoadThumbImage, false, null, null);
    }

    public boolean loadImage(String localFilePath, boolean isLoadThumbImage, Object callerExtra, OnImageStateChangeListener listener) {
        // Listener-only form. The caller key is listener.hashCode, so reusing one listener object
        // for two paths replaces the first request with the second.
        return loadImage(localFilePath, null, -1, -1, false, isLoadThumbImage, false, callerExtra, listener);
    }

    public boolean loadImage(String localFilePath, boolean isLoadThumbImage, boolean isLoadCircleThumbImage, Object callerExtra, OnImageStateChangeListener listener) {
        // Listener-only form that can ask for a circle thumb. The circle flag only changes the
        // cache key when isLoadThumbImage is also true.
        return loadImage(localFilePath, null, -1, -1, false, isLoadThumbImage, isLoadCircleThumbImage, callerExtra, listener);
    }

    public boolean loadImage(String localFilePath, ImageView targetUIImageView, int placeHolderResourceID, int errorPlaceHolderResourceID, boolean isRenderAnimationGif, boolean isLoadThumbImage, boolean isLoadCircleThumbImage, Object callerExtra, OnImageStateChangeListener listener) {
        // Fills in isLoadExtraBlurImage as false and forwards to the main overload.
        return loadImage(localFilePath, targetUIImageView, placeHolderResourceID, errorPlaceHolderResourceID, isRenderAnimationGif, isLoadThumbImage, isLoadCircleThumbImage, false, callerExtra, listener);
    }
    /**
     * delay asynchronous load image data
     */
    public boolean loadImage(String localFilePath, ImageView targetUIImageView, int placeHolderResourceID, int errorPlaceHolderResourceID, boolean isLoadThumbImage, Object callerExtra, OnImageStateChangeListener listener) {
        // Despite its name, this overload behaves like the others: every public loadImage goes
        // through the same zero-delay post.
        return loadImage(localFilePath, targetUIImageView, placeHolderResourceID, errorPlaceHolderResourceID, false, isLoadThumbImage, false, callerExtra, listener);
    }

    public boolean loadImage(String localFilePath, ImageView targetUIImageView, int placeHolderResourceID, int errorPlaceHolderResourceID, boolean isLoadThumbImage, boolean isLoadCircleThumbImage, Object callerExtra, OnImageStateChangeListener listener) {
        // View-or-listener form with circle-thumb support and no GIF playback or blur.
        return loadImage(localFilePath, targetUIImageView, placeHolderResourceID, errorPlaceHolderResourceID, false, isLoadThumbImage, isLoadCircleThumbImage, false, callerExtra, listener);
    }
    /*
     *=====================================================
      * Main load method.
     *=====================================================
     */
    public boolean loadImage(String localFilePath, ImageView targetUIImageView, int placeHolderResourceID, int errorPlaceHolderResourceID, boolean isRenderAnimationGif, boolean isLoadThumbImage, boolean isLoadCircleThumbImage, boolean isLoadExtraBlurImage, Object callerExtra, OnImageStateChangeListener listener) {
        // A call needs a view or a listener. When both are given, the view's hashCode is the
        // caller key, and the listener only receives callbacks.
        if(targetUIImageView == null && listener == null) {return false;}
        int callerTagKey = 0;
        if(targetUIImageView != null) {
            callerTagKey = targetUIImageView.hashCode();
        }else if(listener != null) {
            callerTagKey = listener.hashCode();
        }
        // Dedupe: the same caller asking for the same path while its call is still pending returns
        // true and posts nothing. Only the path is compared, so different thumb or blur flags in
        // that window leave the first call's flags in force.
        ImageRequestCallPara imageRequestCallPara = mPendingImageRequestCallParaMap.get(callerTagKey);
        if(imageRequestCallPara != null) {
            if(isStringEqual(imageRequestCallPara.localPath, localFilePath)) {//same request
                return true;
            }else {//prev pending request clear
                // A different path replaces the pending call. Its posted runnable is removed and
                // its parameter object goes back to the pool before the new one is set up.
                mPendingImageRequestCallParaMap.remove(Integer.valueOf(callerTagKey));
                imageRequestCallPara.delayRequestHandler.removeCallbacks(imageRequestCallPara.delayRequestRunnable);
                pushIdleImageRequestCallPara(imageRequestCallPara);
            }
        }

        // Before anything new is shown, the method stops any GIF on this view and releases the
        // caller's current image. The release parks that bitmap in the idle map, so asking for the
        // same key within five seconds revives it without decoding.
        GifImagePlayer.getInstance().release(targetUIImageView);
        releaseImage(callerTagKey);

        // Placeholders are set only on the main thread, since ImageView methods must run on the UI
        // thread. Calls from other threads leave the view untouched until the result arrives.
        if(targetUIImageView != null  && placeHolderResourceID > 0 && Looper.myLooper() == Looper.getMainLooper()) {
            targetUIImageView.setImageResource(placeHolderResourceID);
        }

        // A null path still clears the caller's previous image above and returns false. No
        // listener callback is made here, unlike the "path empty" callback in loadImageInternal.
        if(localFilePath == null) {
            return false;
        }

        // The method reuses a pooled parameter object when one is available. A new object gets its
        // own main-looper handler and runnable, and both stay attached to it through later pool
        // reuse.
        imageRequestCallPara = getIdleImageRequestCallPara();
        if(imageRequestCallPara == null) {
            imageRequestCallPara = new ImageRequestCallPara();
            imageRequestCallPara.delayRequestHandler = new Handler(Looper.getMainLooper());
            imageRequestCallPara.delayRequestRunnable = new DelayRequestRunnable();
        }
        imageRequestCallPara.localPath = localFilePath;
        imageRequestCallPara.targetImageView = targetUIImageView;
        imageRequestCallPara.placeHolderResourceID = placeHolderResourceID;
        imageRequestCallPara.errorPlaceHolderResourceID = errorPlaceHolderResourceID;
        imageRequestCallPara.isAsGif = isRenderAnimationGif;
        imageRequestCallPara.isOnlyThumb = isLoadThumbImage;
        imageRequestCallPara.isNeedCircleThumbImage = isLoadCircleThumbImage;
        imageRequestCallPara.isNeedBlurExtra = isLoadExtraBlurImage;
        imageRequestCallPara.extra = callerExtra;
        imageRequestCallPara.targetListener = listener;
        // The runnable carries the caller key so that, when it runs, it can take exactly this
        // caller's entry out of the pending map.
        imageRequestCallPara.delayRequestRunnable.callerTagKey = callerTagKey;
        //mark pending
        mPendingImageRequestCallParaMap.put(callerTagKey, imageRequestCallPara);
        //posting Runnable as soon as possible
        imageRequestCallPara.delayRequestHandler.postDelayed(imageRequestCallPara.delayRequestRunnable, KDelayRequestTimeInterval);

        // True means the call was accepted and posted, not that an image was decoded; the outcome
        // arrives through the view or the listener.
        return true;
    }

    public void releaseImage(View targetView, OnImageStateChangeListener listener) {
        // Uses the same caller-key rule as loadImage: the view's hashCode if a view is given,
        // otherwise the listener's.
        if(targetView == null  && listener == null) {return;}
        int callerTagKey = 0;
        if(targetView != null) {
            callerTagKey = targetView.hashCode();
        }else if(listener != null) {
            callerTagKey = listener.hashCode();
        }
        ImageRequestCallPara imageRequestCallPara = mPendingImageRequestCallParaMap.get(callerTagKey);
        // A call still waiting in the main-looper queue is cancelled and its parameter object
        // recycled, so it never reaches loadImageInternal.
        if(imageRequestCallPara != null) {//prev pending request clear
            mPendingImageRequestCallParaMap.remove(Integer.valueOf(callerTagKey));
            imageRequestCallPara.delayRequestHandler.removeCallbacks(imageRequestCallPara.delayRequestRunnable);
            pushIdleImageRequestCallPara(imageRequestCallPara);
        }
        // Stops GIF playback on the view, then drops the caller's TargetContext. If this caller
        // was the last one on its key, the decoded bitmap is parked as idle.
        GifImagePlayer.getInstance().release(targetView);
        releaseImage(callerTagKey);
    }

    /**
     * @param localFilePath local file path
     * @param targetUIImageView reference maybe null
     * @param placeHolderResourceID place holder resource id
     * @param isRenderAnimationGif render animation gif
     * @param isLoadCircleThumbImage request circle thumb image
     * @param callerExtra extra
     */
    private boolean loadImageInternal(String localFilePath, ImageView targetUIImageView, int placeHolderResourceID, int errorPlaceHolderResourceID, boolean isRenderAnimationGif, boolean isLoadThumbImage, boolean isLoadCircleThumbImage, boolean isLoadExtraBlurImage, Object callerExtra, OnImageStateChangeListener listener) {
        // Reached when a null path arrives from a pending call. A listener hears "path empty"; a
        // view-only caller simply gets false.
        if(localFilePath == null) {
            if(listener != null) {
                try {
                    listener.onDecodeFail(localFilePath, "path empty", callerExtra);
                }catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            return false;
        }
        if(targetUIImageView == null  && listener == null) {return false;}
        // GIF playback needs the GIF flag, a real view and a file that GifImageHandleUtil reports
        // as a GIF. Everything else falls through to bitmap decoding.
        if(isRenderAnimationGif && targetUIImageView != null && GifImageHandleUtil.isFileGifImage(localFilePath)) {//gif playing
            if(placeHolderResourceID > 0) {
                targetUIImageView.setImageResource(placeHolderResourceID);
            }
            // The listener and the caller's extra travel together as the player's extra object.
            // The callbacks below unpack them, so one shared callback can serve any caller.
            Pair<OnImageStateChangeListener, Object> impl = new Pair<>(listener, callerExtra);
            GifImagePlayer.getInstance().play(localFilePath, targetUIImageView, impl,
                    new GifImagePlayer.OnPlayStateListener() {
                        @Override
                        public void onPlayStart(String srcPath, Object callerExtra) {
                            if(callerExtra != null && callerExtra instanceof  Pair) {
                                Pair<OnImageStateChangeListener, Object> pair = (Pair) callerExtra;
                                OnImageStateChangeListener listener = pair.first;
                                Object extra = pair.second;
                                if(listener != null) {
                                    try {
                                        // GIF start counts as success with null image and blur
                                        // bitmaps: frames are drawn by the player, not handed to
                                        // the listener.
                                        listener.onDecodeSuccess(srcPath, null, null, extra);
                                    }catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onPlayEnd(String srcPath, Object callerExtra) {
                        }

                        @Override
                        public void onPlayError(String srcPath, String error, Object callerExtra) {
                            // A playback error is passed on as a decode failure with the player's
                            // own error text.
                            if(callerExtra != null && callerExtra instanceof  Pair) {
                                Pair<OnImageStateChangeListener, Object> pair = (Pair) callerExtra;
                                OnImageStateChangeListener listener = pair.first;
                                Object extra = pair.second;
                                if(listener != null) {
                                    try {
                                        listener.onDecodeFail(srcPath, error, extra);
                                    }catch (Exception exception) {
                                        exception.printStackTrace();
                                    }

                                }
                            }
                        }
                    });
            return true;
        }

        //request image
        GifImagePlayer.getInstance().release(targetUIImageView);
        String fixedFilePath = localFilePath != null ? localFilePath.replace("file://", "") : localFilePath;
        File file = new File(fixedFilePath);
        // A missing file or a directory fails at once with "path illegal". No placeholder or error
        // placeholder is set on the view here.
        if(!file.exists() || !file.isFile()) {
            if(listener != null) {
                try {
                    listener.onDecodeFail(localFilePath, "path illegal", callerExtra);
                }catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            return false;
        }
        // The circle suffix is used only together with the thumb flag. A circle request without
        // the thumb flag keeps the bare path as its key.
        String pathKey = localFilePath;
        if(isLoadThumbImage) {
            if(isLoadCircleThumbImage) {//catch circle thumb image
                pathKey = localFilePath + KRequestCircleThumbImageTag;
            }else {//catch thumb image
                pathKey = localFilePath + KRequestThumbImageTag;
            }
        }
        int callerTagKey = 0;
        boolean isTargetViewType = false;
        if(targetUIImageView != null) {
            callerTagKey = targetUIImageView.hashCode();
            isTargetViewType = true;
        }else if(listener != null) {
            callerTagKey = listener.hashCode();
        }
        // The caller moved to a different key, so its old context is released first. This can park
        // the old key's bitmap as idle when no other caller still uses it.
        TargetContext prevTargetContext = mAllTargetContextWithCallerTagKeyMap.get(callerTagKey);
        if(prevTargetContext != null) {
            if(prevTargetContext.pathKey != null && !prevTargetContext.pathKey.equals(pathKey)) {//prev request clear
                releaseImage(prevTargetContext.callerTagKey);
            }
        }
        //idle?
        DecodedImageInfo memDecodedImageInfo = removeIdleImageInfoWithPathKeyFromMap(mIdleImageInfoWithPathKeyMap, mIdleImageInfoWithPathKeyCollectionLock, pathKey);
        // A cached entry counts only if it has what is asked: the main image, plus the blur image
        // when blur is requested. An idle entry that fails this test is dropped, since it has
        // already left the idle map.
        if(memDecodedImageInfo != null) {
            if(!isLoadExtraBlurImage) {
                if(memDecodedImageInfo.image != null) {
                    mDecodedImageWithPathKeyMap.put(pathKey, memDecodedImageInfo);
                }else {
                    memDecodedImageInfo = null;
                }
            }else {
                if(memDecodedImageInfo.image != null && memDecodedImageInfo.blurImage != null) {
                    mDecodedImageWithPathKeyMap.put(pathKey, memDecodedImageInfo);
                }else {
                    memDecodedImageInfo = null;
                }
            }
        }
        // Next the active map, where another caller may hold the same key. The same completeness
        // test applies, and a bitmap without the requested blur forces a queued request.
        if(memDecodedImageInfo == null) {
            memDecodedImageInfo = mDecodedImageWithPathKeyMap.get(pathKey);
            if(memDecodedImageInfo != null) {
                if(!isLoadExtraBlurImage && memDecodedImageInfo.image == null) {
                    memDecodedImageInfo = null;
                }else if(isLoadExtraBlurImage && (memDecodedImageInfo.image == null || memDecodedImageInfo.blurImage == null)) {
                    memDecodedImageInfo = null;
                }
            }
        }
        // Cache hit: the result is delivered through a main-looper message instead of a decode. A
        // new request object built in this branch is not stored in mAllImageRequestWithPathKeyMap;
        // it only carries path and key to the handler.
        if(memDecodedImageInfo != null) {
            //image request
            ImageRequest imageRequest = mAllImageRequestWithPathKeyMap.get(pathKey);
            if(imageRequest == null) {
                imageRequest = new ImageRequest();
                imageRequest.requestOption = new RequestOption();
                imageRequest.isCancelRequesting = new AtomicBoolean(false);
                imageRequest.localPath = localFilePath;
                imageRequest.requestOption.isRequestThumb = isLoadThumbImage;
                imageRequest.requestOption.isRequestCircleThumb = isLoadCircleThumbImage;
                imageRequest.requestOption.isRequestBlurExtra = isLoadExtraBlurImage;
                if(!isLoadThumbImage && !isLoadCircleThumbImage) {//request origin image
                    imageRequest.requestOption.isRequestOriginal = true;
                }
                imageRequest.pathKey = pathKey;
            }else {
                // Reusing an existing request clears any earlier cancel mark. Its blur flag is
                // only ever raised, never lowered, so one caller asking for blur makes the shared
                // request produce it.
                imageRequest.isCancelRequesting.getAndSet(false);
                if(isLoadExtraBlurImage) {
                    imageRequest.requestOption.isRequestBlurExtra = true;
                }
            }
            //target context
            Map<Integer, TargetContext> pathKeyTargetContextMap = mAllCallerTargetContextWithPathKeyMap.get(pathKey);
            if(pathKeyTargetContextMap == null) {
                pathKeyTargetContextMap = new ConcurrentHashMap<>();
                mAllCallerTargetContextWithPathKeyMap.put(pathKey, pathKeyTargetContextMap);
            }
            TargetContext targetContext = pathKeyTargetContextMap.get(callerTagKey);
            if(targetContext == null) {
                targetContext = new TargetContext();
                targetContext.requestOption = new RequestOption();
                targetContext.isCancelRequesting = new AtomicBoolean(false);
                targetContext.localPath = localFilePath;
                targetContext.requestOption.isRequestThumb = isLoadThumbImage;
                targetContext.requestOption.isRequestCircleThumb = isLoadCircleThumbImage;
                targetContext.requestOption.isRequestBlurExtra = isLoadExtraBlurImage;
                targetContext.pathKey = pathKey;
                targetContext.callerTagKey = callerTagKey;
                targetContext.targetListener = listener;
                targetContext.isViewTarget = isTargetViewType;
                targetContext.placeHolderResourceID = placeHolderResourceID;
                targetContext.errorPlaceHolderResourceID = errorPlaceHolderResourceID;
                targetContext.callerExtra = callerExtra;
                pathKeyTargetContextMap.put(callerTagKey, targetContext);
            }else {
                // A context already present for this caller and key is revived rather than
                // rebuilt. Its callbacks, placeholders and extra keep the values from when it was
                // first created.
                targetContext.isCancelRequesting.getAndSet(false);
                if(isLoadExtraBlurImage) {
                    targetContext.requestOption.isRequestBlurExtra = true;
                }
            }
            // Records the context as this caller's current one, which releaseImage and the attach
            // listener look up by caller key.
            mAllTargetContextWithCallerTagKeyMap.put(callerTagKey, targetContext);
            if(targetUIImageView != null) {
                // A view is stored only while attached to a window. A detached view gets its
                // reference later from onViewAttachedToWindow.
                if(targetUIImageView.getWindowToken() != null) {
                    targetContext.targetImageView = targetUIImageView;
                }
            }
            setUIImageViewStateListener(targetUIImageView);
            // With neither an attached view nor a listener there is no one to tell now; the attach
            // listener resumes the caller once its view attaches.
            if(targetContext.targetImageView != null || targetContext.targetListener != null) {
                // Setting targetContext makes the handler run doSingleNotify. Delivery happens on
                // a later main-looper turn even when this method is already on the main thread.
                MainThreadNotifyHandler notifyHandler = new MainThreadNotifyHandler(Looper.getMainLooper());
                notifyHandler.filePath = localFilePath;
                notifyHandler.imageRequest = imageRequest;
                notifyHandler.targetContext = targetContext;
                notifyHandler.decodedImageBitmap = memDecodedImageInfo.image;
                notifyHandler.decodedExtraBlurImageBitmap = memDecodedImageInfo.blurImage;
                notifyHandler.sendEmptyMessage(MainThreadNotifyHandler.KResultNotifyMessage);
            }
            return true;
        }
        //placeholder image?
        if(placeHolderResourceID > 0 && targetUIImageView != null && Looper.myLooper() == Looper.getMainLooper()) {
            targetUIImageView.setImageResource(placeHolderResourceID);
        }
        //target context
        Map<Integer, TargetContext> pathKeyTargetContextMap = mAllCallerTargetContextWithPathKeyMap.get(pathKey);
        if(pathKeyTargetContextMap == null) {
            pathKeyTargetContextMap = new ConcurrentHashMap<>();
            mAllCallerTargetContextWithPathKeyMap.put(pathKey, pathKeyTargetContextMap);
        }
        TargetContext targetContext = pathKeyTargetContextMap.get(callerTagKey);
        if(targetContext == null) {
            targetContext = new TargetContext();
            targetContext.requestOption = new RequestOption();
            targetContext.isCancelRequesting = new AtomicBoolean(false);
            targetContext.localPath = localFilePath;
            targetContext.requestOption.isRequestThumb = isLoadThumbImage;
            targetContext.requestOption.isRequestCircleThumb = isLoadCircleThumbImage;
            targetContext.requestOption.isRequestBlurExtra = isLoadExtraBlurImage;
            targetContext.pathKey = pathKey;
            targetContext.callerTagKey = callerTagKey;
            targetContext.targetListener = listener;
            targetContext.isViewTarget = isTargetViewType;
            targetContext.placeHolderResourceID = placeHolderResourceID;
            targetContext.errorPlaceHolderResourceID = errorPlaceHolderResourceID;
            targetContext.callerExtra = callerExtra;
            pathKeyTargetContextMap.put(callerTagKey, targetContext);
        }else {
            targetContext.isCancelRequesting.getAndSet(false);
            if(isLoadExtraBlurImage) {
                targetContext.requestOption.isRequestBlurExtra = true;
            }
        }
        mAllTargetContextWithCallerTagKeyMap.put(callerTagKey, targetContext);
        // Listener callers always queue a decode. View callers queue only when the view is
        // attached; a detached view waits for onViewAttachedToWindow, which calls
        // resumeCallerImageRequest.
        boolean isNeedRequest = listener != null;
        if(targetUIImageView != null) {
            setUIImageViewStateListener(targetUIImageView);
            if(targetUIImageView.getWindowToken() != null) {
                targetContext.targetImageView = targetUIImageView;
                isNeedRequest = true;
            }
        }
        //image request
        ImageRequest imageRequest = mAllImageRequestWithPathKeyMap.get(pathKey);
        if(imageRequest == null) {
            imageRequest = new ImageRequest();
            imageRequest.requestOption = new RequestOption();
            imageRequest.isCancelRequesting = new AtomicBoolean(false);
            imageRequest.localPath = localFilePath;
            imageRequest.requestOption.isRequestThumb = isLoadThumbImage;
            imageRequest.requestOption.isRequestCircleThumb = isLoadCircleThumbImage;
            imageRequest.requestOption.isRequestBlurExtra = isLoadExtraBlurImage;
            // With neither thumb flag set, the request is for the full image, which the worker
            // bounds by the 2048-pixel size.
            if(!isLoadThumbImage && !isLoadCircleThumbImage) {//request original;
                imageRequest.requestOption.isRequestOriginal = true;
            }

            imageRequest.pathKey = pathKey;
            mAllImageRequestWithPathKeyMap.put(pathKey, imageRequest);
        }else {
            imageRequest.isCancelRequesting.getAndSet(false);
            if(isLoadExtraBlurImage) {
                imageRequest.requestOption.isRequestBlurExtra = true;
            }
        }
        if(isNeedRequest) {
            pushImageRequestToQueue(imageRequest);
        }
        return true;
    }

    private void resumeCallerImageRequest(TargetContext targetContext) {
        // A context without a path or key cannot be requeued, so the call is ignored.
        if(targetContext == null || targetContext.localPath == null || targetContext.pathKey == null) {return;}
        String localFilePath = targetContext.localPath;
        String pathKey = targetContext.pathKey;
        // Clears the cancel mark set when the view detached, so both notify paths deliver to this
        // context again.
        targetContext.isCancelRequesting.getAndSet(false);
        Map<Integer, TargetContext> pathKeyTargetContextMap = mAllCallerTargetContextWithPathKeyMap.get(pathKey);
        if(pathKeyTargetContextMap == null) {
            pathKeyTargetContextMap = new ConcurrentHashMap<>();
            mAllCallerTargetContextWithPathKeyMap.put(pathKey, pathKeyTargetContextMap);
        }
        // Re-adds the caller under its key, since the release on detach may have removed it or the
        // whole inner map.
        pathKeyTargetContextMap.put(targetContext.callerTagKey, targetContext);
        //image request
        ImageRequest imageRequest = mAllImageRequestWithPathKeyMap.get(pathKey);
        if(imageRequest == null) {
            imageRequest = new ImageRequest();
            imageRequest.requestOption = new RequestOption();
            imageRequest.isCancelRequesting = new AtomicBoolean(false);
            imageRequest.localPath = localFilePath;
            imageRequest.requestOption.isRequestThumb = targetContext.requestOption.isRequestThumb;
            imageRequest.requestOption.isRequestCircleThumb = targetContext.requestOption.isRequestCircleThumb;
            imageRequest.requestOption.isRequestOriginal = targetContext.requestOption.isRequestOriginal;
            imageRequest.requestOption.isRequestBlurExtra = targetContext.requestOption.isRequestBlurExtra;
            imageRequest.pathKey = pathKey;
            mAllImageRequestWithPathKeyMap.put(pathKey, imageRequest);
        }else {
            // An existing request for the key is reused; its cancel mark is cleared and its blur
            // flag only raised.
            imageRequest.isCancelRequesting.getAndSet(false);
            if(targetContext.requestOption.isRequestBlurExtra) {
                imageRequest.requestOption.isRequestBlurExtra = true;
            }
        }
        // The request is always queued here. If the bitmap is still in the active map, the worker
        // finds it there and notifies without decoding.
        pushImageRequestToQueue(imageRequest);
    }

    private void releaseImage(int callerTagKey) {
        // Keys at or below zero are ignored; this includes the 0 that loadImage uses when it has
        // neither a view nor a listener.
        if(callerTagKey <= 0) {return;}
        TargetContext removedTargetContext = mAllTargetContextWithCallerTagKeyMap.remove(callerTagKey);
        if(removedTargetContext == null) {return;}
        // The cancel mark tells both notify paths to skip this context if a result for it is
        // already on its way.
        removedTargetContext.isCancelRequesting.getAndSet(true);
        String pathKey = removedTargetContext.pathKey;
        if(pathKey == null) {return;}
        Map<Integer, TargetContext> pathKeyTargetContextMap = mAllCallerTargetContextWithPathKeyMap.get(pathKey);
        // Other callers on the same key keep the shared request and bitmap alive, so only this
        // caller's entry is removed.
        if(pathKeyTargetContextMap != null && pathKeyTargetContextMap.size() > 0) {
            pathKeyTargetContextMap.remove(callerTagKey);
        }
        if(pathKeyTargetContextMap != null && pathKeyTargetContextMap.size() > 0) {
            return;
        }
        // The last caller is gone. The shared request is dropped and marked cancelled, so a worker
        // that has not started it returns at its first check.
        mAllCallerTargetContextWithPathKeyMap.remove(pathKey);
        ImageRequest imageRequest = mAllImageRequestWithPathKeyMap.remove(pathKey);
        if(imageRequest != null) {
            imageRequest.isCancelRequesting.getAndSet(true);
        }
        //waiting queue
        mWaitingImageRequestQueueLock.lock();
        try {
            // The request is also taken off the waiting queue so that no worker picks it up.
            mWaitingImageRequestQueue.remove(imageRequest);
        }catch (Exception exception) {
            exception.printStackTrace();
        }finally {
            mWaitingImageRequestQueueLock.unlock();
        }
        //idle image info
        DecodedImageInfo memDecodedImageInfo = mDecodedImageWithPathKeyMap.remove(pathKey);
        if(memDecodedImageInfo == null) {return;}
        IdleImageInfo idleImageInfo = getIdleImageInfoWithPathKeyFromMap(mIdleImageInfoWithPathKeyMap, mIdleImageInfoWithPathKeyCollectionLock, pathKey);
        if(idleImageInfo == null) {
            idleImageInfo = new IdleImageInfo();
            idleImageInfo.pathKey = pathKey;
            pushIdleImageInfoWithPathKeyToMap(mIdleImageInfoWithPathKeyMap, mIdleImageInfoWithPathKeyCollectionLock, pathKey, idleImageInfo);
            // The sweep is posted only when none is already pending.
            if(mIdleImageInfoWithPathKeyMap.size() > 0 && !mIsDelayReleaseIdleImageInProgress) {
                mIsDelayReleaseIdleImageInProgress = true;
                mDelayReleaseIdleImageHandler.postDelayed(mDelayReleaseIdleImageRunnable, KReleaseIdleImageMinTimeInterval);
            }
        }
        // An existing idle entry is refreshed with the latest bitmaps and a new timestamp, so its
        // five-second countdown restarts.
        idleImageInfo.image = memDecodedImageInfo.image;
        idleImageInfo.blurImage = memDecodedImageInfo.blurImage;
        idleImageInfo.idleStartFromTime = System.currentTimeMillis();
    }

    private void setUIImageViewStateListener(View targetUIImageView) {
        // Removing before adding keeps the shared listener registered only once on a view, even
        // after repeated loads into it.
        if(targetUIImageView == null) {return;}
        targetUIImageView.removeOnAttachStateChangeListener(mUIImageViewStateListener);
        targetUIImageView.addOnAttachStateChangeListener(mUIImageViewStateListener);
    }

    /**
     * One listener object serves every view. It finds the caller's state through the view's
     * hashCode, the same key loadImage uses.
     */
    private final View.OnAttachStateChangeListener mUIImageViewStateListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View view) {
            if(view == null) {return;}
            int callerTagKey = view.hashCode();
            TargetContext targetContext = mAllTargetContextWithCallerTagKeyMap.get(callerTagKey);
            if(targetContext == null) {return;}
            View targetView = view;
            // Only ImageViews are registered by this class, so the cast holds for the views this
            // listener receives from here.
            targetContext.targetImageView = (ImageView) targetView;
            // Reattaching requeues the caller's request; a bitmap still in the active map is
            // delivered without decoding.
            resumeCallerImageRequest(targetContext);
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            if(view == null) {return;}
            int callerTagKey = view.hashCode();
            TargetContext targetContext = mAllTargetContextWithCallerTagKeyMap.get(callerTagKey);
            if(targetContext == null) {return;}
            // The context stops referring to the detached view, and the caller is released. The
            // bitmap then becomes idle once no other caller shares its key.
            targetContext.targetImageView = null;
            releaseImage(targetContext.callerTagKey);
        }
    };

    /**
     * get image Angle
     * @param path image path
     */
    public static int getImageAngle(String path) {
        int degree = 0;
        try {
            // An unreadable file or missing EXIF data raises IOException or yields
            // ORIENTATION_NORMAL. Both cases give 0.
            ExifInterface exifInterface = new ExifInterface(path);
            int angle = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations map to angles. Mirrored or transposed orientation
            // values have no case and give 0, so they are shown unrotated.
            switch (angle) {
                case ExifInterface.ORIENTATION_NORMAL:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
        }
        return degree;
    }

    /**
     * @param src will be compare string
     * @param dest compare target string
     * @return if equal?
     */
    private boolean isStringEqual(String src, String dest) {
        // Null and empty count as equal: both ("", null) and (null, null) return true. Otherwise
        // the strings must match exactly, since compareTo returns zero only for identical
        // sequences.
        if((src == null || src.length() <= 0) && (dest == null || dest.length() <= 0)) {
            return true;
        }
        return src != null && dest != null && src.compareTo(dest) == 0;
    }



    /*
     *=====================================================
      * DecodedImageInfo
     *=====================================================
     */
    private class DecodedImageInfo {
        public Bitmap image;
        /**
         * Null unless a request with the blur flag reached a worker. gpuGaussBlur failures also
         * leave it null.
         */
        public Bitmap blurImage;

    }

    /*
     *=====================================================
      * IdleImageInfo
     *=====================================================
     */
    private class IdleImageInfo extends DecodedImageInfo {
        public String pathKey;
        /**
         * Wall-clock milliseconds when the entry was parked or last refreshed; the sweep compares
         * it with the five-second minimum.
         */
        public long idleStartFromTime;
    }

    /*
     *=====================================================
      * LoadImage Interface
     *=====================================================
     */
    public interface OnImageStateChangeListener {
        /**
         * The bitmap fields are null when GIF playback starts. blurImage is null unless this
         * caller asked for blur, and it can also be null if the blur failed.
         */
        void onDecodeSuccess(String filePath, Bitmap image, Bitmap blurImage, Object callerExtra);
        /**
         * Called with "path empty" or "path illegal" from loadImageInternal, a player error for
         * GIFs, or a decode error text, which may be null.
         */
        void onDecodeFail(String filePath, String errorHint, Object callerExtra);
    }

    /*
     *=====================================================
      * TargetContext
     *=====================================================
     */
    private class TargetContext {
        /**
         * Set only while the view is attached to a window; null otherwise.
         */
        public ImageView targetImageView;
        /**
         * Set to null after one callback, so each context notifies its listener at most once.
         */
        public OnImageStateChangeListener targetListener;
        public int callerTagKey;
        public String pathKey;
        public String localPath;
        public int placeHolderResourceID;
        public int errorPlaceHolderResourceID;
        /**
         * Set by releaseImage and cleared when the caller reloads or resumes; both notify paths
         * test it before delivering.
         */
        public AtomicBoolean isCancelRequesting;
        public RequestOption requestOption;
        /**
         * False for listener-only callers. Such contexts are removed from the key's caller map
         * after their one callback.
         */
        public boolean isViewTarget;
        public Object callerExtra;
    }

    /*
     *=====================================================
      * RequestOption
     *=====================================================
     */
    private class RequestOption {
        public boolean isRequestThumb;
        public boolean isRequestCircleThumb;
        public boolean isRequestOriginal;
        public boolean isRequestBlurExtra;
    }

    /*
     *=====================================================
      * ImageRequest
     *=====================================================
     */
    private class ImageRequest {
        public String localPath;
        public String pathKey;
        public RequestOption requestOption;
        public AtomicBoolean isCancelRequesting;
    }

    /*
     *=====================================================
      * ImageRequestCallPara
     *=====================================================
     */
    private class ImageRequestCallPara {
        public String localPath;
        public ImageView targetImageView;
        public OnImageStateChangeListener targetListener;
        public int placeHolderResourceID;
        public int errorPlaceHolderResourceID;
        public boolean isAsGif;
        public boolean isOnlyThumb;
        public boolean isNeedCircleThumbImage;
        public boolean isNeedBlurExtra;
        public Object extra;
        public DelayRequestRunnable delayRequestRunnable;
        public Handler delayRequestHandler;
    }

    /*
     *=====================================================
      * DelayRequestRunnable
     *=====================================================
     */
    private class DelayRequestRunnable implements Runnable {
        /**
         * The caller key of the pending call; set to -1 while the object sits in the pool.
         */
        private int callerTagKey;

        @Override
        public void run() {
            // Removing before use means a call that was already replaced or released finds no
            // entry and does nothing.
            ImageRequestCallPara imageRequestCallPara = mPendingImageRequestCallParaMap.remove(Integer.valueOf(callerTagKey));
            if(imageRequestCallPara == null) {return;}
            //real task
            loadImageInternal(imageRequestCallPara.localPath,
                    imageRequestCallPara.targetImageView,
                    imageRequestCallPara.placeHolderResourceID,
                    imageRequestCallPara.errorPlaceHolderResourceID,
                    imageRequestCallPara.isAsGif,
                    imageRequestCallPara.isOnlyThumb,
                    imageRequestCallPara.isNeedCircleThumbImage,
                    imageRequestCallPara.isNeedBlurExtra,
                    imageRequestCallPara.extra,
                    imageRequestCallPara.targetListener);
            //save
            pushIdleImageRequestCallPara(imageRequestCallPara);
        }
    }


    /**
     * Put, get and remove on the idle map all take the map and its lock as arguments and do
     * nothing, or return null, when any argument is null. Puts and removes take the write lock.
     */
    private void pushIdleImageInfoWithPathKeyToMap(Map<String, IdleImageInfo> idleImageInfoWithPathKeyMap, ReentrantReadWriteLock idleImageInfoWithPathKeyCollectionLock, String pathKey, IdleImageInfo idleImageInfo) {
        if(idleImageInfoWithPathKeyMap == null || idleImageInfoWithPathKeyCollectionLock == null || pathKey == null || idleImageInfo == null) {return;}
        idleImageInfoWithPathKeyCollectionLock.writeLock().lock();
        try {
            idleImageInfoWithPathKeyMap.put(pathKey, idleImageInfo);
        }catch (Exception exception) {
            exception.printStackTrace();
        }finally {
            idleImageInfoWithPathKeyCollectionLock.writeLock().unlock();
        }
    }

    /**
     * Read-locked lookup. The returned entry is not locked, so callers change its fields after the
     * lock is released.
     */
    private IdleImageInfo getIdleImageInfoWithPathKeyFromMap(Map<String, IdleImageInfo> idleImageInfoWithPathKeyMap, ReentrantReadWriteLock idleImageInfoWithPathKeyCollectionLock, String pathKey) {
        if(idleImageInfoWithPathKeyMap == null || idleImageInfoWithPathKeyCollectionLock == null || pathKey == null) {return null;}
        IdleImageInfo idleImageInfo = null;
        idleImageInfoWithPathKeyCollectionLock.readLock().lock();
        try {
            idleImageInfo = idleImageInfoWithPathKeyMap.get(pathKey);
        }catch (Exception exception) {
            exception.printStackTrace();
        }finally {
            idleImageInfoWithPathKeyCollectionLock.readLock().unlock();
        }
        return idleImageInfo;
    }

    /**
     * Write-locked removal. It returns the entry, which callers reuse directly as a
     * DecodedImageInfo because IdleImageInfo extends it.
     */
    private IdleImageInfo removeIdleImageInfoWithPathKeyFromMap(Map<String, IdleImageInfo> idleImageInfoWithPathKeyMap, ReentrantReadWriteLock idleImageInfoWithPathKeyCollectionLock, String pathKey) {
        if(idleImageInfoWithPathKeyMap == null || idleImageInfoWithPathKeyCollectionLock == null || pathKey == null) {return null;}
        IdleImageInfo idleImageInfo = null;
        idleImageInfoWithPathKeyCollectionLock.writeLock().lock();
        try {
            idleImageInfo = idleImageInfoWithPathKeyMap.remove(pathKey);
        }catch (Exception exception) {
            exception.printStackTrace();
        }finally {
            idleImageInfoWithPathKeyCollectionLock.writeLock().unlock();
        }
        return idleImageInfo;
    }

    /**
     * The most recently pooled object is reused first. An empty pool returns null, and loadImage
     * then builds a new object.
     */
    private ImageRequestCallPara getIdleImageRequestCallPara() {
        mRecycleImageRequestCallParaCollectionLock.lock();
        try {
            if(mRecycleImageRequestCallParaPool.size() > 0) {
                return mRecycleImageRequestCallParaPool.removeLast();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            mRecycleImageRequestCallParaCollectionLock.unlock();
        }
        return null;
    }

    /**
     * Fields are reset before pooling, so a reused object starts blank apart from its handler and
     * runnable. Once the pool holds 100 objects, further ones are not kept.
     */
    private void pushIdleImageRequestCallPara(ImageRequestCallPara callPara) {
        if(callPara == null) {return;}
        mRecycleImageRequestCallParaCollectionLock.lock();
        try {
            if(mRecycleImageRequestCallParaPool.size() < KImageRequestRecyclePoolMaxCount) {
                callPara.localPath = null;
                callPara.targetImageView = null;
                callPara.placeHolderResourceID = -1;
                callPara.errorPlaceHolderResourceID = -1;
                callPara.isAsGif = false;
                callPara.isOnlyThumb = false;
                callPara.isNeedCircleThumbImage = false;
                callPara.isNeedBlurExtra = false;
                callPara.extra = null;
                callPara.targetListener = null;
                if(callPara.delayRequestRunnable != null) {
                    callPara.delayRequestRunnable.callerTagKey = -1;
                }
                mRecycleImageRequestCallParaPool.addLast(callPara);
            }
        }catch (Exception exception) {
            exception.printStackTrace();
        }finally {
            mRecycleImageRequestCallParaCollectionLock.unlock();
        }
    }

    /**
     * The request is appended under the queue lock, and then a worker is started only while fewer
     * than two are live. For example, with two workers running the request just waits in the
     * queue.
     */
    private void pushImageRequestToQueue(ImageRequest imageRequest) {
        if(imageRequest == null) {return;}
        mWaitingImageRequestQueueLock.lock();
        try {
            mWaitingImageRequestQueue.addLast(imageRequest);
        }catch (OutOfMemoryError error) {
            error.printStackTrace();
        }catch (Exception exception) {
            exception.printStackTrace();
        }finally {
            mWaitingImageRequestQueueLock.unlock();
        }
        if(mCurrentImageHandleThreadCount.get() >= KImageHandleThreadMaxCount) {return;}
        mCurrentImageHandleThreadCount.incrementAndGet();
        try {
            // A failed thread start undoes the count increment so that a later push can try again.
            new ImageHandleThread().start();
        }catch (OutOfMemoryError error) {
            mCurrentImageHandleThreadCount.decrementAndGet();
            error.printStackTrace();
        }catch (Exception exception) {
            mCurrentImageHandleThreadCount.decrementAndGet();
            exception.printStackTrace();
        }
    }

    /**
     * Takes from the tail, so the newest queued request is decoded first. An empty queue returns
     * null, which ends the worker's loop.
     */
    private ImageRequest popImageRequestFromQueue() {
        mWaitingImageRequestQueueLock.lock();
        try {
            return mWaitingImageRequestQueue.isEmpty() ? null : mWaitingImageRequestQueue.removeLast();
        }catch (Exception exception) {
            exception.printStackTrace();
        }finally {
            mWaitingImageRequestQueueLock.unlock();
        }
        return null;
    }

    /**
     * A request pushed after this worker last found the queue empty, but while the worker count
     * was still at its limit, would otherwise wait. Checking the queue after the decrement starts
     * a replacement worker for it.
     */
    private void onImageHandleThreadExit() {
        mCurrentImageHandleThreadCount.decrementAndGet();
        if(mWaitingImageRequestQueue.isEmpty() || mCurrentImageHandleThreadCount.get() >= KImageHandleThreadMaxCount) {return;}
        mCurrentImageHandleThreadCount.incrementAndGet();
        try {
            new ImageHandleThread().start();
        }catch (OutOfMemoryError error) {
            mCurrentImageHandleThreadCount.decrementAndGet();
            error.printStackTrace();
        }catch (Exception exception) {
            mCurrentImageHandleThreadCount.decrementAndGet();
            exception.printStackTrace();
        }
    }

    /**
     * A worker drains the queue one request at a time and exits when the queue is empty.
     */
    private class ImageHandleThread extends Thread {
        @Override
        public void run() {
            while(true) {
                ImageRequest imageRequest = popImageRequestFromQueue();
                if(imageRequest == null) {break;}
                handleImageRequest(imageRequest);
            }
            onImageHandleThreadExit();
        }

        private void handleImageRequest(ImageRequest imageRequest) {
            // A cancelled request is skipped silently: no callback and no cache change.
            if(imageRequest == null || imageRequest.isCancelRequesting.get()) {return;}
            String pathKey = imageRequest.pathKey;
            String filePath = imageRequest.localPath;
            if(filePath == null || pathKey == null) {return;}
            String fixedFilePath = filePath != null ? filePath.replace("file://", "") : filePath;
            File file = new File(fixedFilePath);
            // A file deleted since the request was queued is skipped without any callback.
            if(!file.exists() || !file.isFile()) {return;}
            DecodedImageInfo memDecodedImageInfo = null;
            // All three branches do the same thing: revive an idle entry that has an image,
            // otherwise take whatever the active map holds. A cached bitmap found this way is
            // reused instead of decoding again.
            if(imageRequest.requestOption.isRequestCircleThumb) {
                memDecodedImageInfo = removeIdleImageInfoWithPathKeyFromMap(mIdleImageInfoWithPathKeyMap, mIdleImageInfoWithPathKeyCollectionLock, pathKey);
                if(memDecodedImageInfo != null && memDecodedImageInfo.image != null) {
                    mDecodedImageWithPathKeyMap.put(pathKey, memDecodedImageInfo);
                }else {
                    memDecodedImageInfo = null;
                }
                if(memDecodedImageInfo == null) {
                    memDecodedImageInfo = mDecodedImageWithPathKeyMap.get(pathKey);
                }
            }else if(imageRequest.requestOption.isRequestThumb) {
                memDecodedImageInfo = removeIdleImageInfoWithPathKeyFromMap(mIdleImageInfoWithPathKeyMap, mIdleImageInfoWithPathKeyCollectionLock, pathKey);
                if(memDecodedImageInfo != null && memDecodedImageInfo.image != null) {
                    mDecodedImageWithPathKeyMap.put(pathKey, memDecodedImageInfo);
                }else {
                    memDecodedImageInfo = null;
                }
                if(memDecodedImageInfo == null) {
                    memDecodedImageInfo = mDecodedImageWithPathKeyMap.get(pathKey);
                }
            }else {
                memDecodedImageInfo = removeIdleImageInfoWithPathKeyFromMap(mIdleImageInfoWithPathKeyMap, mIdleImageInfoWithPathKeyCollectionLock, pathKey);
                if(memDecodedImageInfo != null && memDecodedImageInfo.image != null) {
                    mDecodedImageWithPathKeyMap.put(pathKey, memDecodedImageInfo);
                }else {
                    memDecodedImageInfo = null;
                }
                if(memDecodedImageInfo == null) {
                    memDecodedImageInfo = mDecodedImageWithPathKeyMap.get(pathKey);
                }
            }
            //decode file bounds
            BitmapFactory.Options options = null;
            int originImageWidth = -1;
            int originImageHeight = -1;
            try {
                options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // Reads only the header, so decodeFile returns no bitmap and fills in outWidth and
                // outHeight. If reading fails, the sizes stay -1 and the decode below uses a
                // sample size of 1.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(fixedFilePath, options);
                originImageWidth = options.outWidth;
                originImageHeight = options.outHeight;
            }catch (OutOfMemoryError error) {
                error.printStackTrace();
            }catch (Exception exception) {
                exception.printStackTrace();
            }
            // Circle thumbs subsample by the shorter side, because the circle is cut from the
            // centre square. For example, 1200x800 gives 800/320 = 2.5, and Math.round makes that
            // 3.
            if(imageRequest.requestOption.isRequestCircleThumb) {//reuse cached circle thumb image or decode a new one
                if(memDecodedImageInfo == null) {//thumb decode for memory cache
                    int sampleDensity = 1;
                    if(originImageWidth > 0 && originImageHeight > 0) {
                        // An image exceeds the bound if either side does, but the sample only
                        // grows when the shorter side exceeds 320. For example, 1000x300 keeps a
                        // sample of 1.
                        if((originImageWidth > KImageThumbMaxDecodeDensity || originImageHeight > KImageThumbMaxDecodeDensity)) {
                            if(originImageWidth >= originImageHeight) {//landscape, sample by the shorter side
                                float ratio = originImageHeight / (float) KImageThumbMaxDecodeDensity;
                                sampleDensity = originImageHeight > KImageThumbMaxDecodeDensity ? Math.round(ratio) : sampleDensity;
                            }else {//portrait, sample by the shorter side
                                float ratio = originImageWidth / (float) KImageThumbMaxDecodeDensity;
                                sampleDensity = originImageWidth > KImageThumbMaxDecodeDensity ? Math.round(ratio) : sampleDensity;
                            }
                        }
                    }
                    memDecodedImageInfo = new DecodedImageInfo();
                    try {
                        // If decoding throws, the request fails and nothing is cached. If
                        // decodeFile returns null without throwing, the null image reaches the
                        // notify call and is reported as an error there.
                        memDecodedImageInfo.image = decodeCircleImage(fixedFilePath, sampleDensity);
                    }catch (OutOfMemoryError error) {
                        error.printStackTrace();
                        doResultNotify(fixedFilePath, imageRequest, null, error.getLocalizedMessage());
                        return;
                    }catch (Exception exception) {
                        exception.printStackTrace();
                        doResultNotify(fixedFilePath, imageRequest, null, exception.getLocalizedMessage());
                        return;
                    }
                }
                // The blur is computed only when the cached entry lacks one and this request asked
                // for it. A blur failure still lets the main image be delivered, with a null blur.
                if(memDecodedImageInfo != null && memDecodedImageInfo.blurImage == null && memDecodedImageInfo.image != null && imageRequest.requestOption.isRequestBlurExtra) {
                    try {
                        memDecodedImageInfo.blurImage = gpuGaussBlur(RootApp.getInstance().getApplicationContext(), memDecodedImageInfo.image);
                    }catch (OutOfMemoryError error) {
                        error.printStackTrace();
                    }catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                //cache
                if(memDecodedImageInfo != null && memDecodedImageInfo.image != null) {
                    mDecodedImageWithPathKeyMap.put(pathKey, memDecodedImageInfo);
                }
                //doResultNotify
                doResultNotify(fixedFilePath, imageRequest, memDecodedImageInfo, null);
            }else if(imageRequest.requestOption.isRequestThumb) {//reuse cached thumb image or decode a new one
                // Plain thumbs subsample by the longer side. For example, 4000x3000 gives 4000/320
                // = 12.5, rounded to 13; BitmapFactory rounds inSampleSize down to a power of two,
                // so it decodes at 1/8, which is 500x375.
                if(memDecodedImageInfo == null) {//thumb decode for memory cache
                    int sampleDensity = 1;
                    if(originImageWidth > 0 && originImageHeight > 0) {
                        if((originImageWidth > KImageThumbMaxDecodeDensity || originImageHeight > KImageThumbMaxDecodeDensity)) {
                            // A square image takes the portrait branch, which uses the height;
                            // both sides are equal, so the sample is the same.
                            if(originImageWidth > originImageHeight) {//landscape. w:h
                                float ratio = originImageWidth / (float) KImageThumbMaxDecodeDensity;
                                sampleDensity = Math.round(ratio);
                            }else {//portrait. h:w
                                float ratio = originImageHeight / (float) KImageThumbMaxDecodeDensity;
                                sampleDensity = Math.round(ratio);
                            }
                        }
                    }
                    memDecodedImageInfo = new DecodedImageInfo();
                    try {
                        memDecodedImageInfo.image = decodeImage(fixedFilePath, sampleDensity);
                    }catch (OutOfMemoryError error) {
                        error.printStackTrace();
                        doResultNotify(fixedFilePath, imageRequest, null, error.getLocalizedMessage());
                        return;
                    }catch (Exception exception) {
                        exception.printStackTrace();
                        doResultNotify(fixedFilePath, imageRequest, null, exception.getLocalizedMessage());
                        return;
                    }
                }
                if(memDecodedImageInfo != null && memDecodedImageInfo.blurImage == null && memDecodedImageInfo.image != null && imageRequest.requestOption.isRequestBlurExtra) {
                    try {
                        memDecodedImageInfo.blurImage = gpuGaussBlur(RootApp.getInstance().getApplicationContext(), memDecodedImageInfo.image);
                    }catch (OutOfMemoryError error) {
                        error.printStackTrace();
                    }catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                //cache
                if(memDecodedImageInfo != null && memDecodedImageInfo.image != null) {
                    mDecodedImageWithPathKeyMap.put(pathKey, memDecodedImageInfo);
                }
                //doResultNotify
                doResultNotify(fixedFilePath, imageRequest, memDecodedImageInfo, null);
            }else if(imageRequest.requestOption.isRequestOriginal) {//reuse cached origin image or decode a new one
                // Full images are only brought near 2048. For example, 4032x3024 gives 1.97,
                // rounded to 2, so it decodes at 2016x1512; 3000x2000 gives 1.46, rounded to 1, so
                // it decodes at full size.
                if(memDecodedImageInfo == null) {//origin image decode for memory cache
                    int sampleDensity = 1;
                    if(originImageWidth > 0 && originImageHeight > 0) {
                        if((originImageWidth > KImageOriginMaxDecodeDensity || originImageHeight > KImageOriginMaxDecodeDensity)) {
                            if(originImageWidth > originImageHeight) {//landscape. w:h
                                float ratio = originImageWidth / (float) KImageOriginMaxDecodeDensity;
                                sampleDensity = Math.round(ratio);
                            }else {//portrait. h:w
                                float ratio = originImageHeight / (float) KImageOriginMaxDecodeDensity;
                                sampleDensity = Math.round(ratio);
                            }
                        }
                    }
                    memDecodedImageInfo = new DecodedImageInfo();
                    try {
                        memDecodedImageInfo.image = decodeImage(fixedFilePath, sampleDensity);
                    }catch (OutOfMemoryError error) {
                        error.printStackTrace();
                        doResultNotify(fixedFilePath, imageRequest, null, error.getLocalizedMessage());
                        return;
                    }catch (Exception exception) {
                        exception.printStackTrace();
                        doResultNotify(fixedFilePath, imageRequest, null, exception.getLocalizedMessage());
                        return;
                    }
                }
                if(memDecodedImageInfo != null && memDecodedImageInfo.blurImage == null && memDecodedImageInfo.image != null && imageRequest.requestOption.isRequestBlurExtra) {
                    try {
                        memDecodedImageInfo.blurImage = gpuGaussBlur(RootApp.getInstance().getApplicationContext(), memDecodedImageInfo.image);
                    }catch (OutOfMemoryError error) {
                        error.printStackTrace();
                    }catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                //cache
                if(memDecodedImageInfo != null && memDecodedImageInfo.image != null) {
                    mDecodedImageWithPathKeyMap.put(pathKey, memDecodedImageInfo);
                }
                //doResultNotify
                doResultNotify(fixedFilePath, imageRequest, memDecodedImageInfo, null);
            }
        }

        private Bitmap decodeImage(String path, int sampleDensity) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Both purge flags are deprecated and ignored from API 21 on.
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inDither = false;
            // BitmapFactory uses only powers of two for inSampleSize and rounds other values down,
            // so 3 acts as 2.
            options.inSampleSize = sampleDensity;
            // Returns null for a file the decoder cannot read; callers turn that into an error
            // notification.
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if(bitmap != null) {
                int angle = ImageManager.getImageAngle(path);
                if(angle != 0) {
                    Matrix m = new Matrix();
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    m.setRotate(angle, width, height);
                    // createBitmap sizes the result to the bounds of the rotated rectangle, so a
                    // 90-degree turn of 400x300 gives 300x400 whatever pivot the matrix uses. The
                    // unrotated bitmap is left to the garbage collector.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
                }
            }
            return bitmap;
        }

        private Bitmap decodeCircleImage(String path, int sampleDensity) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig= Bitmap.Config.ARGB_8888;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inDither = false;
            options.inSampleSize = sampleDensity;
            Bitmap source =  BitmapFactory.decodeFile(path, options) ;
            if(source != null) {
                int bitmap_width = source.getWidth();
                int bitmap_height = source.getHeight();
                // diameter is the output circle's diameter: half the shorter side
                // doubled, capped at the thumb bound. For 600x400 the half side 200 becomes 400,
                // then 320. An odd side loses one pixel: 401 gives 200, then 400.
                int diameter = bitmap_width < bitmap_height ? bitmap_width / 2 : bitmap_height / 2;
                diameter *= 2;
                diameter = diameter > KImageThumbMaxDecodeDensity ? KImageThumbMaxDecodeDensity : diameter;
                // A square, transparent ARGB_8888 canvas of the circle's diameter.
                Bitmap output = Bitmap.createBitmap(diameter,
                        diameter, Bitmap.Config.ARGB_8888);
                //产生一个同样大小的画布
                Canvas canvas = new Canvas(output);
                Paint paint = new Paint();
                //首先绘制圆形
                paint.setAntiAlias(true);
                // SRC_IN keeps incoming pixels only where the destination already has alpha.
                // Drawing the bitmap after the opaque circle therefore clips it to that circle.
                Paint src = new Paint();
                src.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                src.setAntiAlias(true);
                canvas.drawARGB(0, 0, 0, 0);
                // The disc fills the square: centre and radius are both half the diameter.
                canvas.drawCircle(diameter / 2, diameter / 2, diameter / 2, paint);
                float widthToHeight = bitmap_width / (float) bitmap_height;
                int w = bitmap_width, h = bitmap_height;
                float heightToWidth = bitmap_height / (float) bitmap_width;
                // The image is scaled so its shorter side matches the diameter and centred, so the
                // longer side overflows. For example, 600x400 with diameter 320 becomes 480x320 at
                // left -80, cropping 80 pixels from each side.
                if (bitmap_width >= bitmap_height) {//横
                    if (bitmap_width != diameter) {
                        w = (int) (diameter * widthToHeight);
                        h = diameter;
                    }
                } else if (bitmap_width != diameter) {//竖
                    h = (int) (diameter * heightToWidth);
                    w = diameter;
                }
                int l = diameter / 2 - w / 2;
                int t = diameter / 2 - h / 2;
                Rect r = new Rect();
                r.set(l, t, w + l, h + t);
                // 以Mode.SRC_IN模式合并bitmap和已经draw了的circle
                canvas.drawBitmap(source, null, r, src);
                // The masked square replaces the decoded bitmap. Its pixels were already drawn
                // into output, so only output is returned.
                source = output;
            }
            // Rotating after masking keeps a square of the same size, since a square turned by 90,
            // 180 or 270 degrees keeps its bounds.
            if(source != null) {
                int angle = ImageManager.getImageAngle(path);
                if(angle != 0) {
                    Matrix m = new Matrix();
                    int width = source.getWidth();
                    int height = source.getHeight();
                    m.setRotate(angle, width, height);
                    source = Bitmap.createBitmap(source, 0, 0, width, height, m, true);
                }
            }
            return source;
        }

        /**
         * @param filePath decode file path
         * @param imageRequest imageRequest
         * @param memDecodedImageInfo memDecodedImageInfo
         */
        private void doResultNotify(String filePath, ImageRequest imageRequest, DecodedImageInfo memDecodedImageInfo, String error) {
            if(filePath == null || imageRequest == null || imageRequest.localPath == null || !imageRequest.localPath.replace("file://", "").equals(filePath)) {
                return;
            }
            // Leaving targetContext unset makes the handler run doAllNotify, which reaches every
            // caller waiting on the key.
            MainThreadNotifyHandler notifyHandler = new MainThreadNotifyHandler(Looper.getMainLooper());
            notifyHandler.filePath = imageRequest.localPath;
            notifyHandler.imageRequest = imageRequest;
            // A missing image turns into an error notification. The error text is null when
            // decodeFile returned null without throwing.
            if(memDecodedImageInfo == null || memDecodedImageInfo.image == null) {
                notifyHandler.isErrorNotify = true;
                notifyHandler.error = error;
            }else {
                notifyHandler.decodedImageBitmap = memDecodedImageInfo.image;
                notifyHandler.decodedExtraBlurImageBitmap = memDecodedImageInfo.blurImage;
            }
            notifyHandler.sendEmptyMessage(MainThreadNotifyHandler.KResultNotifyMessage);
        }
    }

    /*
     *=====================================================
      * MainThreadNotifyHandler
     *=====================================================
     */
    private class MainThreadNotifyHandler extends Handler {
        public static final int KResultNotifyMessage = 4136;
        private boolean isErrorNotify;
        private String error;
        private String filePath;
        private ImageRequest imageRequest;
        private TargetContext targetContext;
        private Bitmap decodedImageBitmap;
        private Bitmap decodedExtraBlurImageBitmap;

        public MainThreadNotifyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Cache hits set targetContext and notify one caller; worker results leave it null and
            // notify every caller on the key.
            if(targetContext != null) {
                doSingleNotify();
            }else {
                doAllNotify();
            }
        }

        private void doSingleNotify() {
            // Stale deliveries are dropped. The context must still have somewhere to deliver, and
            // its key must still match the request's key, since the caller may have moved to
            // another image.
            if(filePath == null || imageRequest == null || imageRequest.localPath == null
                    || !imageRequest.localPath.equals(filePath)
                    || (targetContext.targetImageView == null && targetContext.targetListener == null) || imageRequest.pathKey == null || targetContext.pathKey == null || !imageRequest.pathKey.equals(targetContext.pathKey)) {
                return;
            }
            // The caller was released between the post and this run. Instead of delivering, the
            // request leaves the queue and the bitmap is parked as idle, as releaseImage would do.
            if(targetContext.isCancelRequesting.get()) {//tell image decode handle thread
                mWaitingImageRequestQueueLock.lock();
                try {
                    mWaitingImageRequestQueue.remove(imageRequest);
                }catch (Exception exception) {
                    exception.printStackTrace();
                }finally {
                    mWaitingImageRequestQueueLock.unlock();
                }
                DecodedImageInfo memDecodedImageInfo = mDecodedImageWithPathKeyMap.remove(imageRequest.pathKey);
                if(memDecodedImageInfo == null) {return;}
                IdleImageInfo idleImageInfo = getIdleImageInfoWithPathKeyFromMap(mIdleImageInfoWithPathKeyMap, mIdleImageInfoWithPathKeyCollectionLock, imageRequest.pathKey);
                if(idleImageInfo == null) {
                    idleImageInfo = new IdleImageInfo();
                    idleImageInfo.pathKey = imageRequest.pathKey;
                    pushIdleImageInfoWithPathKeyToMap(mIdleImageInfoWithPathKeyMap, mIdleImageInfoWithPathKeyCollectionLock, imageRequest.pathKey, idleImageInfo);
                    if(mIdleImageInfoWithPathKeyMap.size() > 0 && !mIsDelayReleaseIdleImageInProgress) {
                        mIsDelayReleaseIdleImageInProgress = true;
                        mDelayReleaseIdleImageHandler.postDelayed(mDelayReleaseIdleImageRunnable, KReleaseIdleImageMinTimeInterval);
                    }
                }
                idleImageInfo.image = memDecodedImageInfo.image;
                idleImageInfo.blurImage = memDecodedImageInfo.blurImage;
                idleImageInfo.idleStartFromTime = System.currentTimeMillis();
                return;
            }
            try {
                String callerPathKey = targetContext.pathKey;
                // On success the view gets the bitmap only if it is still attached. A null bitmap
                // falls back to the error placeholder, then to the placeholder.
                if(!isErrorNotify) {
                    if(targetContext.targetImageView != null && targetContext.targetImageView.getWindowToken() != null) {
                        if(decodedImageBitmap != null) {
                            targetContext.targetImageView.setImageBitmap(decodedImageBitmap);
                        }else if(targetContext.errorPlaceHolderResourceID > 0) {
                            targetContext.targetImageView.setImageResource(targetContext.errorPlaceHolderResourceID);
                        }else if(targetContext.placeHolderResourceID > 0) {
                            targetContext.targetImageView.setImageResource(targetContext.placeHolderResourceID);
                        }
                    }
                    if(targetContext.targetListener != null) {
                        // Listeners receive the blur bitmap only when their own context asked for
                        // it, even if another caller's request made the shared entry hold one.
                        if(targetContext.requestOption != null && targetContext.requestOption.isRequestBlurExtra) {
                            targetContext.targetListener.onDecodeSuccess(filePath, decodedImageBitmap, decodedExtraBlurImageBitmap, targetContext.callerExtra);
                        }else {
                            targetContext.targetListener.onDecodeSuccess(filePath, decodedImageBitmap, null, targetContext.callerExtra);
                        }

                        // Clearing the listener limits it to one callback; a later doAllNotify for
                        // the same context skips it.
                        targetContext.targetListener = null;
                    }
                }else {
                    if(targetContext.targetImageView != null && targetContext.targetImageView.getWindowToken() != null) {
                        if(targetContext.errorPlaceHolderResourceID > 0) {
                            targetContext.targetImageView.setImageResource(targetContext.errorPlaceHolderResourceID);
                        }
                    }
                    if(targetContext.targetListener != null) {
                        targetContext.targetListener.onDecodeFail(filePath, error, targetContext.callerExtra);
                        targetContext.targetListener = null;
                        // A failed listener-only caller is removed from its key's caller map so it
                        // is not notified again. View callers stay registered.
                        if(!targetContext.isViewTarget) {
                            Map<Integer, TargetContext> pathKeyTargetContextMap = mAllCallerTargetContextWithPathKeyMap.get(callerPathKey);
                            if(pathKeyTargetContextMap == null) {return;}
                            pathKeyTargetContextMap.remove(targetContext.callerTagKey);
                        }
                    }
                }
            }catch (OutOfMemoryError error) {
                error.printStackTrace();
            }catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        private void doAllNotify() {
            if(filePath == null || imageRequest == null || imageRequest.localPath == null
                    || !imageRequest.localPath.equals(filePath)) {
                return;
            }
            String pathKey = imageRequest.pathKey;
            if(pathKey == null) {
                return;
            }
            // The whole caller map for the key is taken out. Each waiting caller is served once,
            // and later callers for the key register afresh. Their contexts stay in
            // mAllTargetContextWithCallerTagKeyMap, so releaseImage still finds them.
            Map<Integer, TargetContext> pathKeyTargetContextMap = mAllCallerTargetContextWithPathKeyMap.remove(pathKey);
            if(pathKeyTargetContextMap != null && pathKeyTargetContextMap.size() > 0) {
                for(TargetContext targetContext : pathKeyTargetContextMap.values()) {
                    // Released contexts, and contexts whose key no longer matches, are skipped.
                    if(targetContext != null && !targetContext.isCancelRequesting.get() && targetContext.pathKey != null && targetContext.pathKey.equals(pathKey)) {
                        if(targetContext.targetImageView != null && targetContext.targetImageView.getWindowToken() != null) {
                            if(!isErrorNotify) {
                                if(decodedImageBitmap != null) {
                                    targetContext.targetImageView.setImageBitmap(decodedImageBitmap);
                                }else if(targetContext.errorPlaceHolderResourceID > 0) {
                                    targetContext.targetImageView.setImageResource(targetContext.errorPlaceHolderResourceID);
                                }else if(targetContext.placeHolderResourceID > 0) {
                                    targetContext.targetImageView.setImageResource(targetContext.placeHolderResourceID);
                                }
                            }else {
                                if(targetContext.errorPlaceHolderResourceID > 0) {
                                    targetContext.targetImageView.setImageResource(targetContext.errorPlaceHolderResourceID);
                                }else {
                                    targetContext.targetImageView.setImageDrawable(null);
                                }
                            }
                        }
                        if(targetContext.targetListener != null) {
                            try {
                                // The callback is chosen by whether a bitmap arrived, not by the
                                // error flag, although the two always agree for results from
                                // doResultNotify.
                                if(decodedImageBitmap != null) {
                                    if(targetContext.requestOption != null && targetContext.requestOption.isRequestBlurExtra) {
                                        targetContext.targetListener.onDecodeSuccess(filePath, decodedImageBitmap, decodedExtraBlurImageBitmap, targetContext.callerExtra);
                                    }else {
                                        targetContext.targetListener.onDecodeSuccess(filePath, decodedImageBitmap, null, targetContext.callerExtra);
                                    }
                                }else {
                                    targetContext.targetListener.onDecodeFail(filePath, error, targetContext.callerExtra);
                                }

                                targetContext.targetListener = null;
                                if(!targetContext.isViewTarget) {
                                    // Removing entries during iteration is allowed, because
                                    // ConcurrentHashMap iterators do not throw
                                    // ConcurrentModificationException.
                                    pathKeyTargetContextMap.remove(targetContext.callerTagKey);
                                }
                            }catch (OutOfMemoryError error) {
                                error.printStackTrace();
                            }catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }
}
