/*
 * Loads the contents of one album. A null input becomes a new "全部" folder with an empty dir and
 * bucket id, and otherwise the given ImageFolder itself is filled in place. A folder with an empty
 * dir is queried by path, and any other by bucket id; the data, a cover if there was none, and the
 * count are then set. The result goes to SingleFolderCallback on the main thread.
 */
package com.meltenix.imagepicker.dbHelper.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.meltenix.imagepicker.dbHelper.DbHelper;
import com.meltenix.imagepicker.dbHelper.LoadDataModel;
import com.meltenix.imagepicker.dbHelper.bean.ImageFolder;
import com.meltenix.imagepicker.dbHelper.bean.ThumbnailBean;

import java.util.ArrayList;

/**
 * 类说明 查询单个相册的下的所有图片的异步任务
 */

public class LoadSingleFolderTask extends AsyncTask<Void, Void, ImageFolder> {
    private static final String TAG =  LoadSingleFolderTask.class.getSimpleName();

    private Context context;
    private LoadDataModel.SingleFolderCallback callback;
    private ImageFolder dir;
    private boolean isVideo;
    private long startTime = 0;

    public LoadSingleFolderTask(Context context, ImageFolder dir, boolean isVideo, LoadDataModel.SingleFolderCallback
            callback) {
        this.context = context;
        this.dir = dir;
        this.isVideo = isVideo;
        this.callback = callback;
    }

    @Override
    protected ImageFolder doInBackground(Void... voids) {
        startTime = System.currentTimeMillis();
        ImageFolder folder = new ImageFolder();

        if (dir == null) {
            folder.setDir("");
            folder.setBucketId("");
            folder.setName("全部");
        } else {
            // The caller's own ImageFolder is changed on the background thread, not a copy of it.
            folder = dir;
        }

        ArrayList<ThumbnailBean> folderData = new ArrayList<>();
        // The choice is made by dir here, while LoadFoldersTask chooses by bucket id; the "all"
        // entry has both empty, so both tasks send it to a path query with an empty dir.
        if (TextUtils.isEmpty(folder.getDir())) {
            folderData = DbHelper.getThumbnailBeanFromPath(context, folder.getDir(), isVideo);
        } else {
            folderData = DbHelper.getThumbnailBeanFromBucketId(context, folder.getBucketId(), isVideo);
        }
        folder.setData(folderData);
        int folderCount = folderData.size();

        // An existing cover is kept; only a folder without one takes the first loaded bean.
        if (folder.getFirstThumbnailBean() == null && folderCount > 0) {
            folder.setFirstThumbnailBean(folderData.get(0));
        }
        // The count is always replaced by the data size, so an album that loads nothing ends with
        // count 0.
        folder.setCount(folderData.size());

        Log.e("tellmewhy", "single folder thumbnail load cost time :" + (System.currentTimeMillis() - startTime));
        return folder;
    }

    @Override
    protected void onPostExecute(ImageFolder imageFolderData) {
        if (callback != null) {
            callback.onSuccess(imageFolderData);
        }
    }
}
