/*
 * Kinds of hint a GestureHint can carry.
 */
package com.zenvibex.minuum.tutorial;

public enum HintType {
    TAP, GESTURE, HIGHLIGHT, RAY
}
