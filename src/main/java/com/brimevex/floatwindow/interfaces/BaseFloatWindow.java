package com.brimevex.floatwindow.interfaces;

import com.brimevex.floatwindow.enums.EScreen;

/**
 * Handle of one overlay window registered in FloatWindow under its tag.
 */
public interface BaseFloatWindow {

    void show();

    void hide();

    boolean isShowing();

    /** Moves the window to the given ratio of the screen width or height. */
    void updateX(EScreen screen, float ratio);

    void updateY(EScreen screen, float ratio);

    /** Removes the window and its registration. */
    void dismiss();
}
