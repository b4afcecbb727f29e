/*
 * Holds one process-wide ThreadPoolExecutor that DecodeTask and EncodeTask submit their per-file
 * tasks to. The instance is created lazily through double-checked locking on a volatile field.
 */
package com.meltenix.imagepicker.dbHelper.threadpools;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolMgr {
    private volatile static ThreadPoolMgr instance;
    private ThreadPoolExecutor mThreadPool;

    /**
     * The deque is unbounded, so the pool never grows past its 3 core threads and excess tasks
     * wait in the queue. DiscardPolicy drops tasks submitted after close() without any listener
     * callback.
     */
    public ThreadPoolMgr() {
        // 初始化线程池，核心线程池大小3，最大线程池大小10
        mThreadPool = new ThreadPoolExecutor(3, 10, 30, TimeUnit.SECONDS, new LinkedBlockingDeque<>(), new ExcutorThreadFactory(), new ThreadPoolExecutor.DiscardPolicy());

    }

    public static ThreadPoolMgr getInstance() {
        // Because the field is volatile, threads that skip the lock still see a fully built
        // instance.
        if (instance == null) {
            synchronized (ThreadPoolMgr.class) {
                if (instance == null) {
                    instance = new ThreadPoolMgr();
                }
            }

        }
        return instance;
    }

    public ThreadPoolExecutor getThreadPool() {

        return mThreadPool;
    }

    /**
     * 关闭线程池
     */
    public void close() {
        // shutdown lets queued tasks finish. The singleton is kept, so later getInstance calls
        // return this shut-down pool.
        if (!mThreadPool.isShutdown()) {
            mThreadPool.shutdown();
        }
    }

    /**
     * 线程工厂类用于new出Thread线程
     *
     */
    public static class ExcutorThreadFactory implements ThreadFactory {

        /**
         * Each thread gets a default name and inherits priority and daemon status from the thread
         * that creates it.
         */
        @Override
        public Thread newThread(Runnable r) {

            return new Thread(r);
        }

    }
}
