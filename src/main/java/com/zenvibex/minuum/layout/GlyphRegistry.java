/*
 * Named map from glyph name to GlyphDef; register adds a def and rejects a second def under a name
 * already present, and get returns null for unknown names.
 */
package com.zenvibex.minuum.layout;

import java.util.HashMap;
import java.util.Map;

public class GlyphRegistry {
    public static final GlyphDef EMPTY_GLYPH = new GlyphDef("","");

    private Map glyphs = new HashMap(); // <String,GlyphDef>
    String name;

    public GlyphRegistry (String name) {
        this.name = name;
    }

    public GlyphDef get (String name) {
        return (GlyphDef) glyphs.get(name);
    }

    /**
     * When the exception is thrown, the map keeps the earlier def unchanged.
     */
    GlyphDef register (GlyphDef glyph) {
        String name = glyph.getName();
        GlyphDef oldGlyph = (GlyphDef) glyphs.get(name);
        if (oldGlyph != null)
            throw new IllegalStateException("Duplicated glyph definition for \"" + name + "\". Returned the GlyphDef " + oldGlyph);
        glyphs.put(name,glyph);
        return glyph;
    }
}
