/*
 * Wraps a GlyphDef with a per-use index and tag, and mirrors the def's children as a matching
 * array of Glyph objects. Copies share the same GlyphDef but get their own index, their own tag
 * and freshly built child Glyphs. toUtf32 packs the name's UTF-32LE bytes into an int.
 */
package com.zenvibex.minuum.layout;

import java.io.UnsupportedEncodingException;

public class Glyph {
    private static final Glyph[] EMPTY_ARRAY = new Glyph[0];

    private GlyphDef glyphDef;

    /**
     * -1 until a caller sets it; every constructor passes through the private one, which sets -1,
     * and the copy constructor then copies the source's value.
     */
    public int index;
    private String tag;

    Glyph[] children;

    public static final Glyph EMPTY = new Glyph("");

    public Glyph (Glyph value) {
        this(value.glyphDef);
        this.index = value.index;
        this.tag = value.tag;
    }

    public Glyph (String name) {
        this(name, name);
    }

    public Glyph (String name, String label) {
        this(new GlyphDef(name, label));
    }

    private Glyph (GlyphDef def) {
        setGlyphDef(def);
        this.index = -1;
    }

    /**
     * Each call rebuilds the children from the def, using a shared empty array when there are
     * none; child Glyphs start at index -1 with no tag.
     */
    protected void setGlyphDef (GlyphDef def) {
        this.glyphDef = def;
        GlyphDef[] children = def.getChildren();
        if (children.length == 0) {
            this.children = EMPTY_ARRAY;
        } else {
            this.children = new Glyph[children.length];
            for (int i = 0; i < children.length; i++)
                this.children[i] = new Glyph(children[i]);
        }
    }

    public String getName() {
        return glyphDef.getName();
    }

    public String getLabel() {
        return glyphDef.getLabel();
    }

    public Glyph[] getChildren () {
        return children;
    }

    public GlyphDef getDef() {
        return glyphDef;
    }

    public void setTag (String tag) {
        this.tag = tag;
    }

    public String getTag () {
        return tag;
    }

    @Override
    public String toString () {
        return glyphDef.getName();
    }

    /**
     *
     * @return the name as a UTF-32 value built from its little-endian bytes,
     *   0 when the glyph has no name, or -1 when UTF-32LE is not supported
     */
    public int toUtf32 ( ) {
        if (this.getName() == null)
            return 0;
        byte[] array = null;
        try {
            array = this.getName().getBytes("UTF-32LE");
        } catch (UnsupportedEncodingException e) {
            System.err.println("System doesn't support UTF-32LE, can't convert runes to UTF32");
            System.err.println(e);
            return -1;
        }
        if (array == null)
            return -1;
        // Byte i goes into bits 8i and up, so a single code point comes back as its value: "a"
        // gives bytes 61 00 00 00 and the result 0x61.
        int result = 0;
        for (int i = 0; i < array.length; i++)
            result |= (array[i] & 0xFF) << (8 * i);
        return result;
    }
}
