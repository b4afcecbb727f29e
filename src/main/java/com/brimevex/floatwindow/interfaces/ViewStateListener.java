package com.brimevex.floatwindow.interfaces;

/**
 * State changes of a float window.
 */
public interface ViewStateListener {
    void onPositionUpdate(int x, int y);

    void onShow();

    void onHide();

    void onDismiss();

    void onMoveAnimStart();

    void onMoveAnimEnd();

    /** The app went to the background while the window stays on the desktop. */
    void onBackToDesktop();
}
