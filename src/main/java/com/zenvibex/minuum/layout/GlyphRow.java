/*
 * One row of glyphs spread evenly across a 0..1 axis, with lookups by name and by position. The
 * row works on its own copies of the given glyphs.
 */
package com.zenvibex.minuum.layout;

import java.util.Locale;

import com.zenvibex.minuum.service.LocaleSettings;

public class GlyphRow {
    Glyph[] glyphs;

    public GlyphRow (Glyph[] glyphs) {
        this.glyphs = new Glyph[glyphs.length];
        for (int i = 0; i < glyphs.length; i++)
            this.glyphs[i] = new Glyph(glyphs[i]);
    }

    public Glyph[] getGlyphs() {
        return glyphs;
    }

    public int indexOf (String x) {
        if (x == null)
            return -1;
        Locale locale = LocaleSettings.instance.getLocale();
        // Lowercased with the app's current locale, so matching doesn't depend on the caller's
        // letter case.
        x = x.toLowerCase(locale); // Glyph's names are lower case
        Glyph[] glyphs = getGlyphs();
        for (int i = 0; i < glyphs.length; i++) {
            String name = glyphs[i].toString();
            if (name.equals(x))
                return i;
        }
        return -1;
    }

    public String glyphAt (float x) {
        return getText(indexAt(x));
    }

    public Glyph getGlyph(int index) {
        Glyph[] glyphs = getGlyphs();
        return (index >= 0 && index < glyphs.length)?glyphs[index]:null;
    }

    public String getText (int index) {
        return getGlyph(index).toString();
    }

    public int size() {
        return getGlyphs().length;
    }

    public float positionOf (String x) {
        int i = indexOf(x);
        // Centre of the glyph's cell: index 1 of 4 gives 1.5 / 4 = 0.375; unknown names give -1.
        return (i==-1)?-1:(i + 0.5f)/size();
    }

    public int indexAt (float x) {
        // x is clamped to 0..1 first; x = 1 would give size, so it is pulled back to the last
        // index. With 4 glyphs, 0.55 gives 2 and 1 gives 3.
        int i = (int)((x<0?0:x>1?1:x) * size());
        return i >= size()?size()-1:i;
    }

    @Override
    public String toString () {
        String result = "";
        for (Glyph glyph : getGlyphs())
            result = result + glyph.toString();
        return result;
    }
}
