/*
 * Deletes one directory of encrypted files in the background and clears each child's records: for
 * every child it lowers the encrypted count in SPUtils, deletes the file, deletes the encode
 * folders for its name, and clears its SpMd5Util entry; then it deletes the dir and clears the
 * thumb record keyed by MD5Utils.encode of the dir. True is reported for an empty or emptied
 * directory, false for a blank path or a non-directory.
 */
package com.meltenix.imagepicker.dbHelper.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import apache.rio.kluas_base.base.App;
import apache.rio.kluas_base.utils.SPUtils;

import com.meltenix.imagepicker.dbHelper.encrypt.MD5Utils;
import com.meltenix.imagepicker.utils.FileUtils;
import com.meltenix.imagepicker.utils.SpMd5Util;
import com.meltenix.imagepicker.utils.ThumbMd5Util;

import java.io.File;

/**
 * 类说明 删除单个目录异步任务
 */

public class DeleteFolderTask extends AsyncTask<Void, Void, Boolean> {
    private String dir;
    private Callback callback;
    private static final String TAG = DeleteFolderTask.class.getSimpleName();

    public DeleteFolderTask(String dir, Callback callback) {
        this.dir = dir;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        if (dir == null || TextUtils.isEmpty(dir)) {
            return false;
        }
        File file = new File(dir);
        if (file.isDirectory()) {// 是目录
            File[] files = file.listFiles();
            // A null listing or an empty folder deletes the dir directly and skips the per-file
            // counter and SP updates.
            if (files == null || files.length ==0) {// 如果是空文件夹 则直接删除
                FileUtils.deleteFileIfExits(dir);
                return true;
            }
            for (File f : files) {
                String encodePath = f.getAbsolutePath();
                String name = f.getName();


                //减去加密图片的数量
                SPUtils.subEncodeNum();
                //删除文件
                FileUtils.deleteFileIfExits(encodePath);

                //删除临时文件
                FileUtils.deleteAllEncodeFolder(name);
                //从SP中删除
                SpMd5Util.setObjectToShare(App.mContext, name, null);
            }
            // 删除原来的文件夹
            FileUtils.deleteFileIfExits(dir);
            //删除md5生成的文件夹
            String folderMd5 = MD5Utils.encode(dir);
            // The key uses the same MD5Utils encoding that EncryptUtils applies to thumbDir when
            // saving thumb records.
            ThumbMd5Util.clearThumb(folderMd5);

            return true;
        } else {
            return false;
        }

    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (callback != null) {
            callback.onSuccess(aBoolean);
        }
    }

    public interface Callback {
        void onSuccess(boolean isSuccess);
    }
}
