/*
 * Callback reporting whether an initialisation succeeded or failed.
 */
package com.syberel.advert_helper.adv.callback;

/**
 * 初始化回调
 */
public interface InitCallBack {
    void onSuccess();

    void onFailed();
}
