/*
 * Encrypts one image and hides the original on a worker thread. The MD5 of the original path names
 * both an encrypted copy under PathUtils.PATH_ENCODE_ORIGINAL and a temp path under
 * PathUtils.PATH_DECODE_TEMP, and both paths are stored on the bean for the decode tasks. Each
 * byte is XORed with 0x97, and an empty file with the same hash name is created in the album
 * directory. Success is reported before the original is passed to FileUtils.clearFile with a
 * same-directory path named by its MD5, after which the media scanner is asked to rescan. An
 * IOException during the copy or marker creation is reported through onEncodeFailed together with
 * the bean.
 */
package com.meltenix.imagepicker.dbHelper.threadpools;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import apache.rio.kluas_base.utils.Lg;

import com.meltenix.imagepicker.base.SystemContext;
import com.meltenix.imagepicker.dbHelper.bean.EncryptBean;
import com.meltenix.imagepicker.dbHelper.encrypt.Listeners;
import com.meltenix.imagepicker.dbHelper.encrypt.MD5Utils;
import com.meltenix.imagepicker.utils.FileUtils;
import com.meltenix.imagepicker.utils.PathUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class EncodeSingleTask implements Runnable {

    private EncryptBean mEncryptBean;
    private static final String TAG = EncodeSingleTask.class.getSimpleName();
    private Listeners.EncodeListener mListener;
    /**
     * Both lists are handed in by EncodeTask, which passes the same two list objects to every task
     * it queues.
     */
    private List<EncryptBean> successList;
    private List<EncryptBean> errorList;

    public EncodeSingleTask(Listeners.EncodeListener mListener, EncryptBean bean) {

        this.mListener = mListener;
        this.mEncryptBean = bean;
    }

    public List<EncryptBean> getSuccessList() {
        return successList;
    }

    public void setSuccessList(List<EncryptBean> successList) {
        this.successList = successList;
    }

    public List<EncryptBean> getErrorList() {
        return errorList;
    }

    public void setErrorList(List<EncryptBean> errorList) {
        this.errorList = errorList;
    }

    /**
     * onEncodeStart fires before any file work, so the listener hears of the start even when
     * encoding then fails.
     */
    @Override
    public void run() {
        //开始加密
        mListener.onEncodeStart();
        encodeData(mEncryptBean, mListener);
    }

    private void encodeData(EncryptBean encryptBean, Listeners.EncodeListener encodeListener) {
        try {
            Log.d(TAG, "encodeData");
            // Hashing the path gives each image stable names, so encoding the same original path
            // again targets the same encode, temp and album files.
            String md5 = MD5Utils.encode(encryptBean.getOriginalPath());
            //文件加密路径
            String oFile = new File(PathUtils.PATH_ENCODE_ORIGINAL, md5).getAbsolutePath();
            //文件解密路径
            String tFile = new File(PathUtils.PATH_DECODE_TEMP, md5).getAbsolutePath();
            // These paths are written onto the caller's bean before any I/O, so they stay set even
            // if the copy fails.
            encryptBean.setEncodePath(oFile);
            encryptBean.setTempPath(tFile);
            //创建加密文件
            createFiles(oFile);
            BufferedInputStream inputStream = null;
            //输出流拿到md5名称的文件
            BufferedOutputStream outputStream = null;
            long start = System.currentTimeMillis();
            try {
                inputStream = new BufferedInputStream(new FileInputStream(encryptBean.getOriginalPath()));
                outputStream = new BufferedOutputStream(new FileOutputStream(oFile));

                int i = 0;
                // Each byte is XORed with 0x97 and the decode tasks apply the same XOR, so 0x00 is
                // stored as 0x97 and read back as 0x00.
                while ((i = inputStream.read()) != -1) {
                    //进行加密
                    outputStream.write(i ^ 0x97);//异或加密

                }
            } finally {
                // The nested finally still closes, and so flushes, the output even if closing the
                // input throws.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } finally {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
            }
            Lg.d(TAG, " encode time ：" + (System.currentTimeMillis() - start));
            //在专辑目录中创建同名空文件
            String albumPath = encryptBean.getAlbumPath();
            // createNewFile leaves an existing marker in place and just returns false. A missing
            // album directory makes it throw IOException, which ends in onEncodeFailed after the
            // encrypted copy has already been written.
            File albumFile = new File(albumPath, md5);
            albumFile.createNewFile();
            Lg.d(TAG, " albumPath ：" + albumFile.getAbsolutePath());
            // 加密成功回调
            encodeListener.onEncodeSuccess(encryptBean);
            //隐藏原文件
            if (doHideOriginal(encryptBean)) {
                notifySystem(encryptBean.getOriginalPath());
            }


        } catch (FileNotFoundException e) {
            encodeListener.onEncodeFailed(e.getMessage(), encryptBean);
            e.printStackTrace();
        } catch (IOException e) {
            encodeListener.onEncodeFailed(e.getMessage(), encryptBean);
            e.printStackTrace();
        }
    }

    /**
     * 创建文件夹
     *
     * @param path 创建路径
     */
    private void createFiles(String path) {
        File dir = new File(path);
        String secPath = dir.getParent();
        File secDir = new File(secPath);
        if (!secDir.exists()) {
            secDir.mkdirs();
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    /**
     * 删除原文件
     *
     * @param bean
     * @return true / 删除成功
     */
    private boolean deleteFile(EncryptBean bean) {
        try {
            Log.d(TAG, "deleteFile:");
            String file = bean.getOriginalPath();
            File io = new File(file);
            if (!io.exists()) {
                return false;
            }
            io.delete();

            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 隐藏原文件
     *
     * @param bean
     * @return true / 隐藏成功
     */
    private boolean doHideOriginal(EncryptBean bean) {
        // Returns false without touching anything when the original no longer exists, for example
        // on a second encode of the same path.
        try {
            Log.d(TAG, "deleteFile:");
            String file = bean.getOriginalPath();
            File io = new File(file);
            if (!io.exists()) {
                return false;
            }
            doHide(io);

            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 改名，开始隐藏
     *
     * @param io
     */
    private void doHide(File io) {
        String path = io.getAbsolutePath();
        String dir = io.getParent();
        String name = io.getName();
        // The new name is the MD5 of the absolute path, and it stays in the same parent directory
        // as the original.
        String md5 = MD5Utils.encode(path);

        Lg.d(TAG, "path" + path);
        Lg.d(TAG, "dir" + dir);
        Lg.d(TAG, "name" + name);
        Lg.d(TAG, "md5" + md5);
        // 将图片隐藏
        if (!TextUtils.isEmpty(md5)) {
            // Skipped when the hash is null or empty, which leaves the original where it is.
            String newPath = dir + File.separator + md5;
            Lg.d(TAG, "newPath:" + newPath);

            FileUtils.clearFile(path, newPath);
        }
    }

    /**
     * 更新系统图库
     */
    private void notifySystem(String oldPath) {
        // From KitKat on, the external storage root and the original path are both rescanned.
        // Older releases instead get an ACTION_MEDIA_MOUNTED broadcast for the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String[] paths = new String[]{Environment.getExternalStorageDirectory().toString()};
            MediaScannerConnection.scanFile(SystemContext.mContext, paths, null, null);
            // The scan callback only logs the scanned path.
            MediaScannerConnection.scanFile(SystemContext.mContext, new String[]{oldPath}, null, (s, uri) -> {
                Log.d(TAG, "notify delete :" + s);
            });

        } else {
            SystemContext.mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
                    .parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }


}
