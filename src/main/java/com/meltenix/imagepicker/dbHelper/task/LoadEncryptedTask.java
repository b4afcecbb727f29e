/*
 * Builds the albums of encrypted files by scanning the video or image root chosen by isVideo: each
 * subdirectory becomes an ImageFolder, and each file in it is looked up in SpMd5Util by its file
 * name to get a stored LocalThumbnailBean, which is converted through EncryptHelper and kept
 * unless invalid. Folders are gathered in a LinkedHashMap keyed by absolute path, so the result
 * follows listFiles order, and the list goes to DataCallback on the main thread. A missing root
 * yields an empty list, while a root with no entries yields null.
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
import com.meltenix.imagepicker.utils.PathUtils;
import com.meltenix.imagepicker.utils.SpMd5Util;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 类说明 加载其所有已加密的图片及视频路径
 */

public class LoadEncryptedTask extends AsyncTask<Void, Void, ArrayList<ImageFolder>> {
    private static final String TAG =  LoadEncryptedTask.class.getSimpleName();


    private Context context;
    private LoadDataModel.DataCallback callback;
    private boolean isVideo;

    /**
     * An AsyncTask instance runs only once, so this map is empty at the start of each scan;
     * insertion order is the result order.
     */
    private LinkedHashMap mAlbumImageFolderMap;

    public LoadEncryptedTask(Context context, LoadDataModel.DataCallback callback, boolean isVideo) {
        this.context = context;
        this.callback = callback;
        this.isVideo = isVideo;
        mAlbumImageFolderMap = new LinkedHashMap<>();

    }

    @Override
    protected ArrayList<ImageFolder> doInBackground(Void... voids) {

        String rootPath = isVideo ? PathUtils.PATH_VIDEO : PathUtils.PATH_IMAGE;
        File file = new File(rootPath);
        if (!file.exists() || !file.isDirectory()) {//非目录 返回空列表

            return new ArrayList<ImageFolder>(mAlbumImageFolderMap.values());
        } else {
            File[] dirPaths = file.listFiles();
            if (dirPaths == null || dirPaths.length == 0) {
                // Callers must handle null here as well as an empty list from a missing root.
                return null;
            }
            for (File dirPath : dirPaths) {
                if (dirPath.isDirectory()) {// 目录
                    // 此处目录就是相册目录
                    String dir = dirPath.getAbsolutePath();
                    ArrayList<ThumbnailBean> photos = new ArrayList<>();
                    //获取目录下的文件
                    File[] filePaths = dirPath.listFiles();
                    ImageFolder imageFolder = new ImageFolder();
                    // A subdirectory whose listing returns null is skipped and gets no
                    // ImageFolder; an empty subdirectory passes this test and yields a folder with
                    // count 0.
                    if (filePaths == null || dirPaths.length == 0) {
                        continue;
                    }
                    for (File file1 : filePaths) {

                        //根据MD5串找到对应的LocalThumbnailBean,然后将ThumbnailBean塞入photos中
                        String md5Path = file1.getName();
                        // The file name is the SP key; a file with no stored object, or one of
                        // another type, is left out without notice.
                        Object thumbObject = SpMd5Util.getObjectFromShare(SystemContext.mContext, md5Path);
                        ThumbnailBean lthb;
                        if (thumbObject instanceof LocalThumbnailBean) {
                            LocalThumbnailBean lthumbnail = (LocalThumbnailBean) thumbObject;
                            lthb = EncryptHelper.getInstance()
                                    .changeThumbnailBean2LocalThumbnailBean(lthumbnail);
                            if (!lthb.isInvalid()) {
                                photos.add(lthb);
                            }
                            // Every converted bean is reset to unchecked, including invalid ones
                            // that were not added.
                            lthb.setChecked(false);
                        }
                    }

                    imageFolder.setDir(dir);
                    imageFolder.setName(dirPath.getName());
                    imageFolder.setData(photos);
                    // The count is the number of valid beans, not the number of files in the
                    // directory; e.g. 5 files with 1 invalid and 1 missing record give 3.
                    imageFolder.setCount(photos.size());
                    mAlbumImageFolderMap.put(dir, imageFolder);
                }
            }

        }
        return new ArrayList<ImageFolder>(mAlbumImageFolderMap.values());
    }

    @Override
    protected void onPostExecute(ArrayList<ImageFolder> folders) {
        if (callback != null) {
            callback.onSuccess(folders);
        }
    }
}
