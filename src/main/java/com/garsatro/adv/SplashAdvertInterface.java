/*
 * Playback-style lifecycle for a splash advert: prepare, play, pause, stop, plus skip.
 */
package com.garsatro.adv;

/**
 * 广告接口
 */

public interface SplashAdvertInterface {

    void prepare();

    void onSkip();

    void play();//播放

    void pause();

    void stop();

}
