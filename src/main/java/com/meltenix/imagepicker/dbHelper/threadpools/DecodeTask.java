/*
 * Walks a list of beans and queues a DecodeSingleTask on the shared thread pool for each bean that
 * can be restored. A bean with an existing temp copy is restored by moving that copy. Otherwise a
 * bean whose album path exists is decrypted from its encode path. Beans with neither are logged,
 * added to the error list and reported as failed. run returns once everything is queued, not when
 * the tasks finish.
 */
package com.meltenix.imagepicker.dbHelper.threadpools;

import android.util.Log;

import com.meltenix.imagepicker.dbHelper.bean.EncryptBean;
import com.meltenix.imagepicker.dbHelper.encrypt.Listeners;
import com.meltenix.imagepicker.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class DecodeTask implements Runnable {
    private static final String TAG = DecodeTask.class.getSimpleName();
    private List<EncryptBean> mDatas;

    private Listeners.DecodeListListener mDecodeListListener;
    private Listeners.DecodeListener mDecodeListener;
    private List<String> errorList = new ArrayList<>();

    public DecodeTask(List<EncryptBean> datas, Listeners.DecodeListListener listListener, Listeners.DecodeListener decodeListener) {
        this.mDatas = datas;
        this.mDecodeListListener = listListener;
        this.mDecodeListener = decodeListener;
    }


    @Override
    public void run() {

        // A null or empty list ends the run with onFailed carrying the still empty error list.
        mDecodeListListener.onStart();
        if (mDatas == null || mDatas.isEmpty()) {
            mDecodeListListener.onFailed(errorList);
            return;
        }
        for (EncryptBean bean : mDatas
        ) {
            Log.d(TAG, "decode path :" + bean.getOriginalPath());
            doDecode(bean);
        }


    }

    private void doDecode(EncryptBean bean) {
        // The temp copy wins: a bean that has both a temp file and an album path is moved, not
        // decrypted.
        if (FileUtils.isExist(bean.getTempPath())) {
            doEncode(bean, mDecodeListener, false);
        } else if (FileUtils.isExist(bean.getAlbumPath())) {
            doEncode(bean, mDecodeListener, true);
        } else {
            Log.e(TAG, "数据不存在，无法导出,path :" + bean.getOriginalPath());
            errorList.add(bean.getOriginalPath());
            mDecodeListener.onDecodeFailed(bean.getOriginalPath());
        }
    }

    /**
     * The single task gets this task's errorList, so its missing-file messages join the paths
     * recorded by doDecode.
     */
    private void doEncode(EncryptBean bean, Listeners.DecodeListener mDecodeListener, boolean isEncoded) {
        DecodeSingleTask singleTask = new DecodeSingleTask(mDecodeListener, bean, isEncoded);
        singleTask.setErrorList(errorList);
        // 交个线程池处理多线单任务
        ThreadPoolMgr.getInstance().getThreadPool().execute(singleTask);

    }
}
