package com.brimevex.floatwindow.enums;

/**
 * How a float window follows a drag: FIXED does not move, FREE stays where it is dropped, SLIDE
 * slides to the nearer side edge when dropped.
 */
public enum EMoveType {
    FIXED,
    FREE,
    SLIDE
}
