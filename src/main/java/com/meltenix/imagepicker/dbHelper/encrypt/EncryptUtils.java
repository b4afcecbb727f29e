/*
 * Transforms files by XOR-ing every byte with one fixed key, and shows a ThumbnailBean in a view
 * from its source, from a decoded temp copy, or by queuing a decode. The load methods follow one
 * order: a null bean returns at once, sourceType 0 loads straight from the bean's uri or path,
 * otherwise an existing file at getTempPath is shown, and otherwise a TempDecodeTask is submitted
 * to the ThreadPoolMgr pool together with the listener. The encrypted source for a decode is
 * PathUtils.PATH_ENCODE_ORIGINAL, a separator, then MD5Utils.encode of the bean's path.
 */
package com.meltenix.imagepicker.dbHelper.encrypt;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.meltenix.imagepicker.dbHelper.bean.ThumbnailBean;
import com.meltenix.imagepicker.dbHelper.threadpools.TempDecodeTask;
import com.meltenix.imagepicker.dbHelper.threadpools.ThreadPoolMgr;
import com.meltenix.imagepicker.utils.Base64Helper;
import com.meltenix.imagepicker.utils.FileUtils;
import com.meltenix.imagepicker.utils.MediaTypeUtil;
import com.meltenix.imagepicker.utils.PathUtils;
import com.meltenix.imagepicker.utils.ThumbMd5Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 加解密工具类
 */

public class EncryptUtils {
    private static final String TAG = EncryptUtils.class.getSimpleName();

    /**
     * XOR with the same key undoes itself, so encrypt and decrypt run the same loop: byte 0x41
     * becomes 0x41^0x97 = 0xD6, and 0xD6^0x97 gives 0x41 back. read() returns 0 to 255 and the key
     * fits in a byte, so each result is exactly one output byte.
     */
    private static final int KEY = 0X97;
    /**
     * 加密
     *
     */
    public static void encrypt(String originPath, String encodePath) {
        // Both streams are buffered so the byte-at-a-time loop does not go to the file for each
        // byte; try-with-resources closes them, flushing the output, on every exit path.
        try (BufferedInputStream input = new BufferedInputStream(new FileInputStream(originPath));
             BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(encodePath))) {
            int e;
            while ((e =input.read())!=-1){
                output.write(e^KEY);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A missing input or an output that cannot be opened only prints the trace, since
            // FileNotFoundException is caught first; a later IOException during the copy deletes
            // the partly written output so no half-transformed file is left.
            new File(encodePath).delete();
        }
    }


    /**
     * Same loop as encrypt with the paths in the other order, so running it on an encrypted file
     * restores the original bytes. Nothing is returned; a caller can only tell success by whether
     * accessPath exists.
     */
    public static void decrypt(String encodePath, String accessPath) {
        try (BufferedInputStream input = new BufferedInputStream(new FileInputStream(encodePath));
             BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(accessPath))) {
            int e;
            while ((e =input.read())!=-1){
                output.write(e^KEY);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            new File(accessPath).delete();
        }

    }

    /**
     * 加载大图
     */
    public static void loadBigImage(Context context, ThumbnailBean thumbnailBean, final SubsamplingScaleImageView
            imageView, Listeners.DecodeListener listener) {
        if (thumbnailBean == null) {
            return;
        }
        // Source type 0 sets the view from the bean's uri directly; a GIF returns without setting
        // anything, so that view is left unchanged here.
        if (thumbnailBean.getSourceType() == 0) {
            // GIF 不在此处加载
            if (!MediaTypeUtil.getInstance().isGif(thumbnailBean.getType())) {
                imageView.setImage(ImageSource.uri(thumbnailBean.getUri()));
            }
            return;
        }
        File tempDir = new File(thumbnailBean.getTempPath());
        // A decoded temp copy is reused; when it is absent, decodePic only queues the work and
        // this call sets no image, so the result reaches the caller through the listener.
        if (FileUtils.isExist(tempDir)) {
            imageView.setImage(ImageSource.uri(thumbnailBean.getTempPath()));

            return;
        }
        decodePic(thumbnailBean, listener);
    }

    /**
     * 缩略图
     *
     */
    public static void loadEncodeThumb(Context context, ThumbnailBean thumbnailBean, ImageView imageView, String
            thumbDir, Listeners.DecodeListener listener) {

        if (thumbnailBean == null) {
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        // 原文件加载
        if (thumbnailBean.getSourceType() == 0) {
            Log.d(TAG, "thumb originPath");
            Glide.with(context).load(thumbnailBean.getPath()).into(imageView);
        }
        else {

            // 解析文件加载
            File tempDir = new File(thumbnailBean.getTempPath());
            if (tempDir.exists()) {
                Glide.with(context).load(thumbnailBean.getTempPath()).into(imageView);
                // Only when the temp copy exists is a thumb record saved, keyed by MD5Utils.encode
                // of thumbDir with the Base64Helper-encoded source path as the value.
                ThumbMd5Util.saveThumb(MD5Utils.encode(thumbDir), Base64Helper.encode(thumbnailBean.getPath()));
                Log.d(TAG, "thumb tempPath");
            } else {// 都没有先解析
                decodeThumb(thumbnailBean, listener);
                Log.d(TAG, "thumb encodePath");
            }
        }
    }

    /**
     * 解码缩略图 ：不会用到原文件
     *
     */
    private static void decodeThumb(ThumbnailBean thumbnailBean, Listeners.DecodeListener listener) {
        // An empty encoded string returns without queuing anything, so the listener is never
        // called for this bean.
        String encodePath = MD5Utils.encode(thumbnailBean.getPath());
        if (TextUtils.isEmpty(encodePath)) {
            return;
        }
        encodePath = PathUtils.PATH_ENCODE_ORIGINAL + File.separator + encodePath;
        //解码
        ThreadPoolMgr.getInstance().getThreadPool().execute(new TempDecodeTask(encodePath, listener, thumbnailBean));
    }

    /**
     * 小图 优先加载原图 降级加载解码后的图
     *
     */
    public static void loadEncodeImage(Context context, ThumbnailBean thumbnailBean, ImageView imageView,
                                       Listeners.DecodeListener listener) {
        if (thumbnailBean == null) {
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        // 原文件加载
        if (thumbnailBean.getSourceType() == 0) {
            Glide.with(context).load(thumbnailBean.getPath()).into(imageView);
        } else {
            // 解析文件加载
            File tempDir = new File(thumbnailBean.getTempPath());
            // Same choice as loadEncodeThumb, but no thumb record is saved and the decode goes
            // through decodePic.
            if (tempDir.exists()) {
                Glide.with(context).load(thumbnailBean.getTempPath()).into(imageView);
            } else {// 都没有先解析
                decodePic(thumbnailBean, listener);
            }
        }
    }

    /**
     * 解码 构造需要解密的路径 然后塞到队列中
     *
     */
    private static void decodePic(ThumbnailBean thumbnailBean, Listeners.DecodeListener listener) {
        // Example: for a bean whose path encodes to string S, the task reads
        // PATH_ENCODE_ORIGINAL/S; an empty encoding stops here and no task is queued.
        String encodePath = MD5Utils.encode(thumbnailBean.getPath());
        if (TextUtils.isEmpty(encodePath)) {
            return;
        }
        encodePath = PathUtils.PATH_ENCODE_ORIGINAL + File.separator + encodePath;
        //解码
        ThreadPoolMgr.getInstance().getThreadPool().execute(new TempDecodeTask(encodePath, listener, thumbnailBean));
    }

}
