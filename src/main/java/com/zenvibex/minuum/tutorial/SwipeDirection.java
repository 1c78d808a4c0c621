/*
 * Swipe directions for gesture hints; hints built from an inscribed flag use UNSPECIFIED.
 */
package com.zenvibex.minuum.tutorial;

public enum SwipeDirection {
    LEFT, RIGHT, UP, DOWN, UNSPECIFIED;
}
