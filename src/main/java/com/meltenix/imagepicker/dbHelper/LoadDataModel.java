/*
 * Starts the background loads of album data. Each static method builds one task from the caller's
 * context, flags and callback and runs it on AsyncTask's shared thread pool, so the call returns
 * at once and several loads can run side by side. Three callback interfaces carry the results: one
 * takes a list of folders and the other two take a single folder. The task classes decide what
 * each load does; this class only chooses the task and the executor.
 */
package com.meltenix.imagepicker.dbHelper;

import android.content.Context;
import android.os.AsyncTask;

import com.meltenix.imagepicker.dbHelper.bean.ImageFolder;
import com.meltenix.imagepicker.dbHelper.task.LoadEncryptedTask;
import com.meltenix.imagepicker.dbHelper.task.LoadFoldersListTask;
import com.meltenix.imagepicker.dbHelper.task.LoadFoldersTask;
import com.meltenix.imagepicker.dbHelper.task.LoadSingleDirTask;
import com.meltenix.imagepicker.dbHelper.task.LoadSingleFolderTask;

import java.util.ArrayList;

/**
 * 内容提供者加载数据的入口
 *
 */

public class LoadDataModel {

    public interface DataCallback {

        void onSuccess(ArrayList<ImageFolder> folders);
    }

    /**
     * 加载所有统计数据，包括文件夹列表
     */
    public static void loadFolderList(Context context, boolean update, final DataCallback callback) {

        LoadFoldersListTask task = new LoadFoldersListTask(context, update, callback);

        // THREAD_POOL_EXECUTOR lets this task run in parallel with other tasks, whereas plain
        // execute would queue it behind them on the serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface SingleFolderCallback {

        void onSuccess(ImageFolder folder);
    }

    /**
     * 加载单个文件夹数据
     */
    public static void loadFolderDatas(Context context, ImageFolder folder, boolean spaceTimes, final SingleFolderCallback callback) {

        LoadSingleFolderTask task = new LoadSingleFolderTask(context, folder, spaceTimes, callback);

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 加载所有文件夹数据，包括里面的文件列表
     */
    public static void loadAllDatas(Context context, boolean refresh, final DataCallback callback) {

        // The argument order differs from loadFolderList here: the callback is passed before the
        // refresh flag.
        LoadFoldersTask task = new LoadFoldersTask(context, callback, refresh);

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void loadEncryptedFolders(Context context, boolean refresh, DataCallback callback) {

        LoadEncryptedTask task = new LoadEncryptedTask(context, callback, refresh);

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void loadEncryptedDir(Context context, ImageFolderCallback callback, String path) {
        // Here the callback comes second and the path last, a layout that differs from the other
        // loaders.
        LoadSingleDirTask task = new LoadSingleDirTask(context, callback, path);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public interface ImageFolderCallback {
        void onSuccess(ImageFolder imageFolder);
    }



}
