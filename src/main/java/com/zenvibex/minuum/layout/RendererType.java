/*
 * The two renderer choices a Keyboard can carry, one for numbers and one for letters.
 */
package com.zenvibex.minuum.layout;

public enum RendererType {
    RENDERER_NUMBERS, RENDERER_LETTERS;
}
