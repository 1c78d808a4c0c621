/*
 * Kinds of key a Button2 can be: a glyph, shift or delete.
 */
package com.zenvibex.minuum.layout;

public enum KeyType {
    GLYPH, SHIFT, DELETE
}
