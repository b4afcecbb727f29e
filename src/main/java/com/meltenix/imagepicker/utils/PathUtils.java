/*
 * Builds fixed storage paths once, as static constants: a screen-recording tree rooted at
 * "screenrec" under external storage, hidden folders named "." plus the package name holding
 * Cache/Decode, Cache/Image and Cache/Video, and a ".temp/" folder in the app's cache directory.
 * That temp folder uses the external cache directory and falls back to the internal one when
 * getExternalCacheDir returns null. PATH_DECODE_TEMP ends with a slash, so
 * PATH_DECODE_TEMP_NOMEDIA is the ".nomedia" marker file directly inside it. Later constants are
 * built from earlier ones, so their declaration order must be kept.
 */
package com.meltenix.imagepicker.utils;

import android.os.Environment;

import com.meltenix.imagepicker.base.SystemContext;

import java.io.File;

/**
 * All paths are built when the class loads. SystemContext.mContext must already be set.
 */
public class PathUtils {

    public static final int KEY = 151;

    /**
     * 录屏的根目录
     */
    public static final String PATH_RECORD_ROOT = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator + "screenrec";

    /**
     * 压缩目录
     */
    public static final String PATH_ENCODE_ORIGINAL = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator + "."+ SystemContext.mContext.getPackageName() + "/Cache/Decode";

    /**
     * 压缩图片的目录
     */
    public static final String PATH_IMAGE = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator+ "."+SystemContext.mContext.getPackageName() + "/Cache/Image";

    /**
     * 压缩视频的目录
     */
    public static final String PATH_VIDEO = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator + "."+SystemContext.mContext.getPackageName() + "/Cache/Video";

    /**
     * 录屏过程中产生的文件：cache文件夹
     */
    public static final String PATH_RECORD_VIDEO_CACHE = PATH_RECORD_ROOT + "/cache";

    public static final String PATH_RECORD_VIDEO_CACHE_TAG = PATH_RECORD_ROOT + "cache";

    /**
     * 录屏过程中产生的文件r recordvideo文件夹
     */
    public static final String PATH_RECORD_VIDEO = PATH_RECORD_VIDEO_CACHE + "/recordvideo";

    /**
     * 录屏过程中产生的文件r recordvideo文件夹
     */
    public static final String PATH_RECORD_VIDEO_TAG = PATH_RECORD_VIDEO_CACHE + "recordvideo";

    /**
     * 解码时中间文件夹
     */
    public static final String PATH_DECODE_TEMP = (SystemContext.mContext.getExternalCacheDir() == null ? SystemContext.mContext.getCacheDir() : SystemContext.mContext.getExternalCacheDir())
            .getAbsolutePath() + "/.temp/";

    /**
     * 隐藏临时目录，不希望被其他软件访问时
     */
    public static final String PATH_DECODE_TEMP_NOMEDIA = PATH_DECODE_TEMP + ".nomedia";

}
