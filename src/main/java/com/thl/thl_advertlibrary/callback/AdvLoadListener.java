package com.thl.thl_advertlibrary.callback;

/**
 * Told when an advert item has shown, and when it is over (closed, failed or no fill).
 */
public interface AdvLoadListener {
    void onFinish();

    default void onAdShow() {
    }
}
