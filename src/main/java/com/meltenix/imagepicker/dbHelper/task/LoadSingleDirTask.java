/*
 * Loads one directory of encrypted files into an ImageFolder: each child's file name is the
 * SpMd5Util key for a stored LocalThumbnailBean, which is converted through EncryptHelper and kept
 * unless invalid. A missing path or a non-directory returns a blank ImageFolder, an empty or
 * failed listing returns null, and otherwise the folder is filled with dir, name, data and count.
 * The result goes to ImageFolderCallback on the main thread, so callers must handle both a blank
 * folder and null.
 */
package com.meltenix.imagepicker.dbHelper.task;

import android.content.Context;
import android.os.AsyncTask;

import com.meltenix.imagepicker.base.SystemContext;
import com.meltenix.imagepicker.dbHelper.EncryptHelper;
import com.meltenix.imagepicker.dbHelper.LoadDataModel;
import com.meltenix.imagepicker.dbHelper.bean.ImageFolder;
import com.meltenix.imagepicker.dbHelper.bean.LocalThumbnailBean;
import com.meltenix.imagepicker.dbHelper.bean.ThumbnailBean;
import com.meltenix.imagepicker.utils.SpMd5Util;

import java.io.File;
import java.util.ArrayList;

/**
 * 类说明 加载单个目录下已加密的图片及视频
 */

public class LoadSingleDirTask extends AsyncTask<Void, Void, ImageFolder> {
    private static final String TAG =  LoadSingleDirTask.class.getSimpleName();

    private Context context;
    private LoadDataModel.ImageFolderCallback callback;
    private String mDir;

    public LoadSingleDirTask(Context context, LoadDataModel.ImageFolderCallback callback, String mDir) {
        this.context = context;
        this.callback = callback;
        this.mDir = mDir;
    }

    @Override
    protected ImageFolder doInBackground(Void... voids) {
        // mDir must not be null, since new File(null) throws NullPointerException.
        File dir = new File(mDir);
        ImageFolder imageFolder = new ImageFolder();
        if (!dir.exists() || !dir.isDirectory()) {//非目录 回调
            return imageFolder;
        } else {
            File[] filePaths = dir.listFiles();
            ArrayList<ThumbnailBean> photos = new ArrayList<>();
            if (filePaths == null || filePaths.length == 0) {
                return null;
            }
            for (File filePath : filePaths) {

                //根据MD5串找到对应的LocalThumbnailBean,然后将ThumbnailBean塞入photos中
                String md5Path = filePath.getName();
                //文件不存在则跳过
                File folder = new File(mDir, md5Path);
                // An entry removed after listFiles ran is skipped before its SP lookup.
                if (!folder.exists()){
                    continue;
                }
                // A file with no stored object, or one of another type, is left out without
                // notice.
                Object thumbObject = SpMd5Util.getObjectFromShare(SystemContext.mContext, md5Path);
                ThumbnailBean lthb;
                if (thumbObject instanceof LocalThumbnailBean) {
                    LocalThumbnailBean lthumbnail = (LocalThumbnailBean) thumbObject;
                    lthb = EncryptHelper.getInstance()
                            .changeThumbnailBean2LocalThumbnailBean(lthumbnail);
                    if (!lthb.isInvalid()) {
                        photos.add(lthb);
                    }
                    // Each converted bean starts unchecked, whether or not it was added.
                    lthb.setChecked(false);
                }
            }
            imageFolder.setDir(mDir);
            imageFolder.setName(dir.getName());
            imageFolder.setData(photos);
            // The count is the number of valid beans; e.g. 4 files with 1 invalid give 3.
            imageFolder.setCount(photos.size());
        }
        return imageFolder;
    }

    @Override
    protected void onPostExecute(ImageFolder folder) {
        if (callback != null) {
            callback.onSuccess(folder);
        }
    }
}
