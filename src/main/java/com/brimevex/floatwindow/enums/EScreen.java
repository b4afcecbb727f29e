package com.brimevex.floatwindow.enums;

/**
 * The screen dimension a ratio (size or position of a float window) refers to.
 */
public enum EScreen {
    WIDTH,
    HEIGHT
}
