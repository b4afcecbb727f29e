/*
 * Scans the recording folder off the main thread and builds one LpThumbnailBean per file, with
 * path, name, media type, modification time, size and a duration read through
 * MediaMetadataRetriever. loadLpEncryptedFolders starts a LoadLpEncryptedTask. Its doInBackground
 * fills and sorts the list, and its onPostExecute hands the list to the callback on the main
 * thread.
 */
package com.brimevex.screenrec.task;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.brimevex.screenrec.bean.LpThumbnailBean;
import com.meltenix.imagepicker.utils.MediaTypeUtil;
import com.meltenix.imagepicker.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 录屏作品的加载入口：扫描录屏目录，生成 LpThumbnailBean 列表（未保存，由调用方入库）。
 * The scan runs on a worker thread; the callback runs on the main thread with the rows newest
 * first.
 */
public class LoadLpDataModel {

    public interface DataCallback {

        void onSuccess(ArrayList<LpThumbnailBean> list);
    }

    /**
     * 加载录屏目录下的所有视频
     */
    public static void loadLpEncryptedFolders(Context context, boolean isVideo, final DataCallback callback) {

        LoadLpEncryptedTask task = new LoadLpEncryptedTask(context, callback, isVideo);

        // The thread-pool executor lets this scan run alongside other AsyncTasks instead of
        // queueing behind them on the serial default.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 类说明 读取录屏目录 PathUtils.PATH_RECORD_VIDEO 下的文件；isVideo 时只取视频
     */
    static class LoadLpEncryptedTask extends AsyncTask<Void, Void, ArrayList<LpThumbnailBean>> {

        private Context context;
        private DataCallback callback;
        private boolean isVideo;

        LoadLpEncryptedTask(Context context, DataCallback callback, boolean isVideo) {
            this.context = context;
            this.callback = callback;
            this.isVideo = isVideo;
        }

        @Override
        protected ArrayList<LpThumbnailBean> doInBackground(Void... voids) {
            ArrayList<LpThumbnailBean> list = new ArrayList<>();
            File dir = new File(PathUtils.PATH_RECORD_VIDEO);
            File[] files = dir.listFiles();
            // listFiles gives null when the folder is missing or unreadable; the callback then
            // receives an empty list, never null.
            if (!dir.isDirectory() || files == null) {//非目录 返回空列表
                return list;
            }
            for (File file : files) {
                if (!file.isFile()) {
                    continue;
                }
                int type = MediaTypeUtil.getType(file.getAbsolutePath());
                // With isVideo false, every regular file is kept, whatever its type.
                if (isVideo && !MediaTypeUtil.getInstance().isVideo(type)) {
                    continue;
                }
                LpThumbnailBean bean = new LpThumbnailBean();
                bean.setPath(file.getAbsolutePath());
                bean.setName(file.getName());
                bean.setType(type);
                bean.setDate(file.lastModified());
                bean.setAutoPlay(true);
                bean.setFileSize(file.length());
                //时长以秒保存
                bean.setDuration(getDurationMillis(file) / 1000);
                list.add(bean);
            }
            //最新的在前
            Collections.sort(list, (a, b) -> Long.compare(b.getDate(), a.getDate()));
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<LpThumbnailBean> list) {
            if (callback != null) {
                callback.onSuccess(list);
            }
        }

        /**
         * Returns 0 when the file cannot be opened or has no duration; RuntimeException covers
         * both a failing setDataSource and a non-numeric value reaching parseLong. The retriever
         * is released in every case.
         */
        private static long getDurationMillis(File file) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                return TextUtils.isEmpty(duration) ? 0 : Long.parseLong(duration);
            } catch (RuntimeException e) {
                return 0;
            } finally {
                try {
                    // Guarded because an exception thrown inside finally would replace the
                    // duration already being returned.
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
