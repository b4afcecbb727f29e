/*
 * Runs as one background job that reports a start, then turns a list of encrypt beans into
 * separate single-item tasks on the shared thread pool. Every task receives the per-item listener
 * and the same success and error lists owned by this instance.
 */
package com.meltenix.imagepicker.dbHelper.threadpools;

import android.util.Log;

import com.meltenix.imagepicker.dbHelper.bean.EncryptBean;
import com.meltenix.imagepicker.dbHelper.encrypt.Listeners;

import java.util.ArrayList;
import java.util.List;

public class EncodeTask implements Runnable {
    private List<EncryptBean> mDatas;

    private static final String TAG = EncodeTask.class.getSimpleName();
    /**
     * Passed by reference to every single-item task created here, so all of them share this list;
     * the same holds for errorList.
     */
    private List<EncryptBean> successList = new ArrayList<>();
    private List<EncryptBean> errorList = new ArrayList<>();
    private Listeners.EncodeListListener mEncodeListListener;
    private Listeners.EncodeListener mEncodeListener;

    public EncodeTask(List<EncryptBean> mDatas, Listeners.EncodeListListener listener, Listeners.EncodeListener encodeListener) {
        this.mDatas = mDatas;
        this.mEncodeListListener = listener;
        this.mEncodeListener = encodeListener;
    }

    @Override
    public void run() {

        mEncodeListListener.onStart();
        // A null or empty list reports failure at once, passing both lists while they are still
        // empty.
        if (mDatas == null || mDatas.isEmpty()) {
            mEncodeListListener.onFailed(successList, errorList);
            return;
        }

        for (EncryptBean bean : mDatas
        ) {
            Log.e(TAG, "encode path :" + bean.getOriginalPath());
            // Each bean is only submitted, so run returns without waiting for the pooled tasks to
            // finish.
            doEncode(bean, mEncodeListener);
        }

    }


    private void doEncode(EncryptBean bean, Listeners.EncodeListener encodeListener) {
        // Each bean gets its own task, but all tasks share one per-item listener.
        EncodeSingleTask singleTask = new EncodeSingleTask(encodeListener, bean);
        singleTask.setErrorList(errorList);
        singleTask.setSuccessList(successList);
        // 交个线程池处理多线单任务
        ThreadPoolMgr.getInstance().getThreadPool().execute(singleTask);

    }
}
