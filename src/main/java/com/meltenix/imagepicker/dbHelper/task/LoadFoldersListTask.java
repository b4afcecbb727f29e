/*
 * Loads only the album list from DbHelper.getAllFolderData, with no per-folder contents, and puts
 * a made-up "全部" folder first. That entry has an empty dir and bucket id, the first album's cover,
 * and the sum of all album counts; the list goes to DataCallback on the main thread, and the load
 * times are logged.
 */
package com.meltenix.imagepicker.dbHelper.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.meltenix.imagepicker.dbHelper.DbHelper;
import com.meltenix.imagepicker.dbHelper.LoadDataModel;
import com.meltenix.imagepicker.dbHelper.bean.ImageFolder;

import java.util.ArrayList;

/**
 * 查询相册的异步任务 只查相册列表
 */

public class LoadFoldersListTask extends AsyncTask<Void, Void, ArrayList<ImageFolder>> {
    private static final String TAG =  LoadFoldersListTask.class.getSimpleName();

    private Context context;
    private LoadDataModel.DataCallback callback;
    private boolean isVideo;
    private long startTime = 0;

    public LoadFoldersListTask(Context context, boolean isVideo, LoadDataModel.DataCallback callback) {
        this.context = context;
        this.callback = callback;
        this.isVideo = isVideo;
    }

    @Override
    protected ArrayList<ImageFolder> doInBackground(Void... voids) {
        startTime = System.currentTimeMillis();
        ArrayList<ImageFolder> adapterList = new ArrayList<>();
        ArrayList<ImageFolder> folders = DbHelper.getAllFolderData(context, isVideo);
        Log.e("tellmewhy", "db image list load time :" + (System.currentTimeMillis() - startTime) + "ms");
        /**
         * 添加"全部"目录
         */
        ImageFolder allMedia = new ImageFolder();
        // An empty dir and bucket id mark the "all" entry; LoadFoldersTask and
        // LoadSingleFolderTask turn these empty values into a path query with an empty dir.
        allMedia.setDir("");
        allMedia.setBucketId("");
        allMedia.setName("全部");
        // With no albums the "all" entry keeps its default cover and count but is still added, so
        // the result always has at least one entry. Example: albums with counts 3 and 5 give 8.
        if (folders.size() > 0) {
            allMedia.setFirstThumbnailBean(folders.get(0).getFirstThumbnailBean());
            int allMediaCount = getTotalSize(folders);
            allMedia.setCount(allMediaCount);
        }
        // It is inserted after summing, so its own count is not added into the total.
        folders.add(0, allMedia);
        Log.e("tellmewhy", "all load time :" + (System.currentTimeMillis() - startTime) + "ms");
        return folders;
    }

    private int getTotalSize(ArrayList<ImageFolder> dataList) {
        int totalCount = 0;

        for (ImageFolder folder : dataList) {
            totalCount += folder.getCount();
        }
        return totalCount;
    }

    @Override
    protected void onPostExecute(ArrayList<ImageFolder> imageFolderData) {
        if (callback != null) {
            callback.onSuccess(imageFolderData);
        }
    }


}
