/*
 * Base RxJava observer for the request helpers. Subclasses supply only onNext, errors are logged
 * under the BaseObserver tag, and subscription and completion are ignored, so the Disposable is
 * never kept and a request cannot be cancelled through it.
 */
package com.garsatro.photomaster.net.retrofit;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * @description: 请求基类
 */
public abstract class BaseObserver<T> implements Observer<T> {
    /**
     * The constant TAG.
     */
    private static final String TAG = "BaseObserver";
    /**
     * The constant HTTP_401.
     */
    private static final String HTTP_401 = "HTTP 401 Unauthorized";

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public abstract void onNext(T t);

    @Override
    public void onError(Throwable e) {
        e.getMessage();
        Log.e(TAG, "onError: " + e.getMessage());
    }

    @Override
    public void onComplete() {
    }

}
