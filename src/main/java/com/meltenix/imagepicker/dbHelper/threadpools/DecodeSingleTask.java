/*
 * Restores one hidden image to its original path on a worker thread. When the task is marked
 * encoded, it reads the encode path, XORs each byte with 0x97 and writes the result to the
 * original path. Otherwise it moves the already decrypted temp copy there through
 * FileUtils.renameFolder. On success it reports to the listener, deletes the bean's temp, encode
 * and album paths and passes the original path to FileUtils.notifySystem. The error list can be
 * replaced by the caller, so missing-file messages from several tasks collect in one list.
 */
package com.meltenix.imagepicker.dbHelper.threadpools;

import android.util.Log;

import com.blankj.utilcode.util.CloseUtils;
import com.meltenix.imagepicker.base.SystemContext;
import com.meltenix.imagepicker.dbHelper.bean.EncryptBean;
import com.meltenix.imagepicker.dbHelper.encrypt.Listeners;
import com.meltenix.imagepicker.dbHelper.encrypt.MD5Utils;
import com.meltenix.imagepicker.utils.FileUtils;
import com.meltenix.imagepicker.utils.SpMd5Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DecodeSingleTask implements Runnable {
    private static final String TAG = DecodeSingleTask.class.getSimpleName();
    private String mPath;
    private Listeners.DecodeListener mListener;
    private EncryptBean mBean;
    /**
     * 是否是经过加密的
     */
    private boolean mIsEncoded = false;
    private List<String> errorList = new ArrayList<>();


    /**
     * Must be called before run, since run is where missing-file messages are added.
     */
    public void setErrorList(List<String> errorList) {
        this.errorList = errorList;
    }


    /**
     * mPath starts as the encode path; run swaps it for the temp path when isEncoded is false.
     */
    public DecodeSingleTask(Listeners.DecodeListener listener, EncryptBean bean, boolean isEncoded) {
        mPath = bean.getEncodePath();
        this.mListener = listener;
        this.mBean = bean;
        this.mIsEncoded = isEncoded;
    }


    @Override
    public void run() {

        mListener.onDecodeStart();
        // An unencoded bean is restored from its plain temp copy, not from the encrypted file.
        if (!mIsEncoded) {
            mPath = mBean.getTempPath();
        }

        // When the source is missing, nothing is created or deleted; the failure is recorded once
        // and reported once.
        if (!new File(mPath).exists()) {
            errorList.add("file is not found : path " + mPath);
            mListener.onDecodeFailed("file is not found : path " + mPath);
            return;
        }

        long start = System.currentTimeMillis();
        //创建文件夹
        createFiles(mBean.getOriginalPath());
        // The reported bean carries the path that was actually read (encode or temp path) as its
        // encode path.
        EncryptBean encryptBean = new EncryptBean();
        encryptBean.setOriginalPath(mBean.getOriginalPath());
        encryptBean.setTempPath(mBean.getTempPath());
        encryptBean.setEncodePath(mPath);
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {

            // XOR with 0x97 is its own inverse. EncodeSingleTask stored byte 0x00 as 0x97, and
            // 0x97 ^ 0x97 gives 0x00 back here.
            if (mIsEncoded) {
                bis = new BufferedInputStream(new FileInputStream(mPath));
                bos = new BufferedOutputStream(new FileOutputStream(mBean.getOriginalPath()));

                int i = 0;

                while ((i = bis.read()) != -1) {
                    bos.write(i ^ 0x97);//异或解密
                }
                // Closing here flushes the output to the original path before the MD5 entry is
                // written and success is reported; closeIO in finally covers the failure path.
                bis.close();
                bos.close();

                // Writes null under the key MD5(original path) through SpMd5Util.
                SpMd5Util.setObjectToShare(SystemContext.mContext, MD5Utils.encode(mBean.getOriginalPath()), null);

            } else {

                FileUtils.renameFolder(mPath, mBean.getOriginalPath());

            }
            Log.d(TAG, " decodeSingleTask time ：" + (System.currentTimeMillis() - start));
            mListener.onDecodeSuccess(encryptBean);

            // Cleanup runs after the success callback, so the listener is called while the temp
            // and encode files still exist.
            FileUtils.deleteFileIfExits(mBean.getTempPath());
            FileUtils.deleteFileIfExits(mBean.getEncodePath());
            FileUtils.deleteFileIfExits(mBean.getAlbumPath());

            FileUtils.notifySystem(mBean.getOriginalPath());

        } catch (IOException e) {
            e.printStackTrace();
            // Removes whatever is at the original path, including the empty file createFiles made,
            // so a failed restore leaves no partial image.
            FileUtils.deleteFileIfExits(mBean.getOriginalPath());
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
        // An existing destination is deleted and recreated, so the copy always starts from an
        // empty file.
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
