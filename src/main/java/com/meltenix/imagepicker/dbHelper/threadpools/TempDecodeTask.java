/*
 * Decrypts one encrypted file into the thumbnail bean's temp path on a worker thread and leaves
 * the encrypted file in place. Bytes are XORed with 0x97, the same transform EncodeSingleTask
 * applies. The listener receives a bean holding the thumbnail path as original, plus the temp path
 * and the encrypted path. After a successful decrypt it makes sure the file at
 * PathUtils.PATH_DECODE_TEMP_NOMEDIA exists. On an IOException it deletes the partial temp file
 * and reports the exception message.
 */
package com.meltenix.imagepicker.dbHelper.threadpools;

import android.util.Log;

import com.blankj.utilcode.util.CloseUtils;
import com.meltenix.imagepicker.dbHelper.bean.EncryptBean;
import com.meltenix.imagepicker.dbHelper.bean.ThumbnailBean;
import com.meltenix.imagepicker.dbHelper.encrypt.Listeners;
import com.meltenix.imagepicker.utils.PathUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 将加密文件解密到临时路径
 */
public class TempDecodeTask implements Runnable {
    private static final String TAG = TempDecodeTask.class.getSimpleName();
    private String mPath;
    private ThumbnailBean mBean;
    private Listeners.DecodeListener mListener;


    /**
     * path is the encrypted source; the bean supplies the destination temp path and the path
     * reported as original.
     */
    public TempDecodeTask(String path, Listeners.DecodeListener listener, ThumbnailBean bean) {
        this.mPath = path;
        this.mListener = listener;
        this.mBean = bean;
    }

    @Override
    public void run() {

        mListener.onDecodeStart();

        // A missing source is reported before any destination file is created.
        if (!new File(mPath).exists()) {

            mListener.onDecodeFailed("file is not found : path " + mPath);
            return;
        }

        long start = System.currentTimeMillis();
        //创建文件夹
        createFiles(mBean.getTempPath());
        EncryptBean encryptBean = new EncryptBean();
        encryptBean.setOriginalPath(mBean.getPath());
        encryptBean.setTempPath(mBean.getTempPath());
        encryptBean.setEncodePath(mPath);
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(mPath));
            bos = new BufferedOutputStream(new FileOutputStream(mBean.getTempPath()));

            int i = 0;

            while ((i = bis.read()) != -1) {
                bos.write(i ^ 0x97);//异或解密
            }
            // Closing before onDecodeSuccess flushes the buffer, so the temp file is complete by
            // the time the listener runs.
            bis.close();
            bos.close();
            Log.d(TAG, " encode time ：" + (System.currentTimeMillis() - start));
            mListener.onDecodeSuccess(encryptBean);
            // The existence check matters because createFiles deletes and recreates an existing
            // file; with it, that file is created only once.
            if (!new File(PathUtils.PATH_DECODE_TEMP_NOMEDIA).exists()) {
                createFiles(PathUtils.PATH_DECODE_TEMP_NOMEDIA);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Removes the partly written temp file so no half-decrypted copy remains.
            new File(mBean.getTempPath()).delete();
            mListener.onDecodeFailed(e.getMessage());
        } finally {
            CloseUtils.closeIO(bis, bos);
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
}
