/*
 * Overlay modes for the highlight layer; reset sets DISABLED.
 */
package com.zenvibex.minuum.tutorial;

public enum OverlayMode {
    DISABLED, DARKEN, LIGHTEN
}
