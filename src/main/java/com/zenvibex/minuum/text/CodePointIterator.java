/*
 * Walks a character sequence one Unicode code point at a time over its own char array, so a
 * surrogate pair yields a single value and moves the index forward by two.
 */
package com.zenvibex.minuum.text;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class CodePointIterator implements Iterator<Integer> {
    private final char[] chars;
    private int index;

    public CodePointIterator(CharSequence cs) {
        this.chars = cs instanceof String ? ((String)cs).toCharArray() : cs.toString().toCharArray();
    }

    @Override
    public boolean hasNext() {
        return this.index < this.chars.length;
    }

    @Override
    public Integer next() {
        return this.nextCodePoint();
    }

    public Integer nextCodePoint() {
        if (this.index >= this.chars.length)
            throw new NoSuchElementException();
        // An unpaired surrogate comes back as its own char value and moves the index forward by
        // one.
        int codePoint = Character.codePointAt(this.chars, this.index);
        this.index += Character.charCount(codePoint);
        return codePoint;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
