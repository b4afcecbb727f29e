/*
 * Deletes an album in the background: for each bean in the ImageFolder it removes the file named
 * by MD5Utils.encode of the bean's path inside the folder's dir, plus the encode folders for that
 * name, then deletes the dir itself. The Boolean goes to Callback on the main thread: true when
 * the folder had a data list, even an empty one, and false for a null folder or a null list,
 * though a null list still has its dir deleted.
 */
package com.meltenix.imagepicker.dbHelper.task;

import android.os.AsyncTask;

import com.meltenix.imagepicker.dbHelper.bean.ImageFolder;
import com.meltenix.imagepicker.dbHelper.bean.ThumbnailBean;
import com.meltenix.imagepicker.dbHelper.encrypt.MD5Utils;
import com.meltenix.imagepicker.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 类说明 删除相册目录异步任务
 */

public class DeleteFodlerTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG =  DeleteFodlerTask.class.getSimpleName();

    private ImageFolder imageFolder;
    private Callback callback;

    public DeleteFodlerTask(ImageFolder imageFolder, Callback callback) {
        this.imageFolder = imageFolder;
        this.callback = callback;
    }


    @Override
    protected Boolean doInBackground(Void... voids) {
        if (imageFolder == null) {
            return false;
        }
        String dir = imageFolder.getDir();
        ArrayList<ThumbnailBean> data = imageFolder.getData();
        if (data != null) {
            if (data.size() > 0) {
                for (ThumbnailBean thb : data) {
                    // The stored file's name inside dir is the encoded original path, so one
                    // string locates both the stored file and its encode folders.
                    String md5Path = MD5Utils.encode(thb.getPath());
                    FileUtils.deleteFileIfExits(dir + File.separator + md5Path);
                    FileUtils.deleteAllEncodeFolder(md5Path);
                }
            }
            FileUtils.deleteFileIfExits(dir);
            return true;
        } else {
            FileUtils.deleteFileIfExits(dir);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (callback != null) {
            // onPostExecute runs on the main thread, so the callback may touch views.
            callback.onSuccess(aBoolean);
        }
    }

    public interface Callback{
        void onSuccess(boolean isSuccess);
    }
}
