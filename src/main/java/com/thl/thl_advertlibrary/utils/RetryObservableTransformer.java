/*
 * Adds retries to an RxJava Observable. Each emitted value is tested with the predicate, and a
 * value that asks for a retry is turned into an internal retryable error. Such errors, timeouts
 * and connect failures resubscribe upstream after a fixed delay until the retry count reaches its
 * maximum. Other errors, and any error once retries are used up, pass downstream. The counter
 * lives on the transformer instance and is never reset, so one instance spends its retries across
 * every stream it is applied to.
 */
package com.thl.thl_advertlibrary.utils;

import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 类功能描述：
 * 实现接口重试功能
 */
public class RetryObservableTransformer<T> implements ObservableTransformer<T, T> {

    private static final String TAG = "API重试";

    //默认网络抛异常时重试
    private final int maxRetries;//最大重试次数
    private final int retryDelaySecond;//每次重试间隔
    /**
     * Read by the predicate check and incremented by the retry handler; nothing resets it between
     * subscriptions.
     */
    private int retryCount;//已经重试次数

    private final Predicate<? super T> predicate;

    public interface Predicate<T> {
        /**
         * 判断是否需要重试
         *
         * @param t 泛型参数
         * @return 如果满足重试条件返回true 否则返回false
         */
        boolean retry(T t) throws Exception;
    }

    public RetryObservableTransformer(int maxRetries, int retryDelaySecond, Predicate<? super T> predicate) {
        this.maxRetries = maxRetries;
        this.retryDelaySecond = retryDelaySecond;
        this.predicate = predicate;
    }

    public RetryObservableTransformer(Predicate<? super T> predicate) {
        // Defaults to 5 retries with 2 seconds between each, so a failing call runs at most 6
        // times with about 10 seconds of waiting.
        this.maxRetries = 5;
        this.retryDelaySecond = 2;
        this.predicate = predicate;
    }

    @Override
    public ObservableSource<T> apply(Observable<T> observable) {
        return observable.flatMap((Function<T, Observable<T>>) o -> {
            // Once the count reaches the limit, a value that still matches the predicate is
            // emitted normally instead of as an error.
            if (predicate.retry(o) && retryCount < maxRetries) {
                //满足重试条件时抛出可重试的异常
                return Observable.error(new HttpRetryException(1, "满足重试条件,重试请求"));
            }
            return Observable.just(o);
        }).retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Observable<Throwable> observable) {
                return observable
                        .flatMap((Function<Throwable, Observable<?>>) e -> {
                            // Errors that are not retryable end the stream at once and do not use
                            // up a retry.
                            if (!isCanRetry(e)) return Observable.error(e);
                            if (retryCount < maxRetries) {
                                retryCount++;
                                Log.e(TAG, "小于重试次数,重试..." + "retryCount:" + retryCount + " maxRetries:" + maxRetries);
                                // The timer's emission makes retryWhen resubscribe to the whole
                                // upstream, so the request is made again from the start.
                                return Observable.timer(retryDelaySecond, TimeUnit.SECONDS);
                            } else {
                                Log.e(TAG, "超出重试次数,不再重试,抛出异常...");
                                return Observable.error(e);
                            }
                        });
            }
        });
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private static boolean isCanRetry(Throwable e) {
        // Only HttpRetryException among IOExceptions is retried, apart from the timeout and
        // connect failures listed here.
        return e instanceof HttpRetryException
                || e instanceof TimeoutException
                || e instanceof SocketTimeoutException
                || e instanceof ConnectException;
    }

    //自定义异常
    private static class HttpRetryException extends IOException {

        private int code;
        private String msg;

        /**
         * Thrown only for predicate-requested retries, so isCanRetry can tell them apart from
         * other failures.
         */
        public HttpRetryException(int code, String msg) {
            super(msg);
            this.code = code;
            this.msg = msg;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
