/*
 * Loads every album and its contents: takes the album list from DbHelper, puts a "全部" entry with
 * an empty dir and bucket id first, then fills each folder with beans queried by path when its
 * bucket id is empty, or by bucket id otherwise. Each non-empty folder gets its data, a cover from
 * its first bean if it had none, and a count equal to the data size. The list goes to DataCallback
 * and is then copied into GlobalData, both on the main thread.
 */
package com.meltenix.imagepicker.dbHelper.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.meltenix.imagepicker.dbHelper.DbHelper;
import com.meltenix.imagepicker.dbHelper.GlobalData;
import com.meltenix.imagepicker.dbHelper.LoadDataModel;
import com.meltenix.imagepicker.dbHelper.bean.ImageFolder;
import com.meltenix.imagepicker.dbHelper.bean.ThumbnailBean;

import java.util.ArrayList;

/**
 * 查询相册的异步任务（包括相册以及内容）
 */

public class LoadFoldersTask extends AsyncTask<Void, Void, ArrayList<ImageFolder>> {
    private static final String TAG =  LoadFoldersTask.class.getSimpleName();

    private Context context;
    private LoadDataModel.DataCallback callback;
    private boolean isVideo;
    private long startTime = 0;

    public LoadFoldersTask(Context context, LoadDataModel.DataCallback callback, boolean mIsVideo) {
        this.context = context;
        this.callback = callback;
        isVideo = mIsVideo;
    }

    @Override
    protected ArrayList<ImageFolder> doInBackground(Void... voids) {
        startTime = System.currentTimeMillis();
        ArrayList<ImageFolder> adapterList = new ArrayList<>();
        ArrayList<ImageFolder> folders = DbHelper.getAllFolderData(context, isVideo);
        /**
         * 添加"全部"目录
         */
        ImageFolder allMedia = new ImageFolder();
        allMedia.setDir("");
        allMedia.setBucketId("");
        allMedia.setName("全部");
        folders.add(0, allMedia);
        //获取每个相册下的内容
        for (int i = 0; i < folders.size(); i++) {
            ImageFolder folder = folders.get(i);
            ArrayList<ThumbnailBean> folderData = new ArrayList<>();
            // Only the "all" entry has an empty bucket id here, so it is the one queried by path,
            // with the empty dir.
            if (TextUtils.isEmpty(folder.getBucketId())) {
                folderData = DbHelper.getThumbnailBeanFromPath(context, folder.getDir(), isVideo);
            } else {
                folderData = DbHelper.getThumbnailBeanFromBucketId(context, folder.getBucketId(), isVideo);
            }
            folder.setData(folderData);
            int folderCount = folderData.size();
            // 遇到空相册时跳过
            if (folderCount == 0) {
                continue;
            } else {
                if (folder.getFirstThumbnailBean() == null && folderCount > 0) {
                    folder.setFirstThumbnailBean(folderData.get(0));
                }
                // Example: a bucket whose query returns 12 beans gets count 12 and, if it had no
                // cover, bean 0 as its cover.
                folder.setCount(folderData.size());
                if (folder.getCount() == 0) {
                    folder.setCount(folder.getPhotoCount() + folder.getVideoCount());
                }
                folders.set(i, folder);
            }
        }
        Log.e("tellmewhy", "db load time :" + (System.currentTimeMillis() - startTime) + "ms");
        Log.e("tellmewhy", "all load time :" + (System.currentTimeMillis() - startTime) + "ms");
        return folders;
    }

    @Override
    protected void onPostExecute(ArrayList<ImageFolder> imageFolderData) {
        if (callback != null) {
            callback.onSuccess(imageFolderData);
            // GlobalData gets its copy only when a callback exists, and only after the callback
            // has run.
            GlobalData.getInstance().cloneAlbumData(imageFolderData);
        }
    }
}
