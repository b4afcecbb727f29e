/*
 * Receives splash-ad events. Implementers must handle load failure and close, while show, click,
 * load-success and render callbacks default to doing nothing.
 */
package com.syberel.advert_helper.adv.callback;

public interface SplashAdListener {
    //开屏广告加载失败
    void onSplashLoadFail();

    //开屏广告关闭
    void onSplashAdClose();

    default void onSplashAdShow() {
        //开屏广告展示
    }

    default void onSplashAdClick() {
        //开屏广告点击
    }

    default void onSplashLoadSuccess() {
        //开屏广告加载成功
    }

    default void onSplashRenderSuccess() {
        //开屏广告渲染成功
    }

    default void onSplashRenderFail() {
        //开屏广告渲染失败
    }
}
