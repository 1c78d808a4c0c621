/*
 * Named set of glyph rows that also serves as a SuggestionLexicon. The lexicon methods use only
 * the first row and treat its glyphs as points along one horizontal axis: text maps to a position,
 * a position maps to text, and splitWords lists neighbouring glyph names.
 */
package com.zenvibex.minuum.layout;

import com.zenvibex.prediction.SuggestionLexicon;
import com.zenvibex.prediction.SuggestionPointF;

/**
 * Main keyboard definition.
 */
public class Keyboard implements SuggestionLexicon {
    String name;
    GlyphRow[] rows;
    RendererType unusedRenderer;

    public Keyboard(String name, GlyphRow[] rows)
    {
        this.rows = rows;
        this.name=name;
    }

    /**
     * Copies each row with fresh glyphs; a keyboard with null rows gives a copy with null rows
     * too.
     */
    public Keyboard(Keyboard v) {
        this.name = v.name;
        if (!v.isEmpty()) {
            this.rows = new GlyphRow[v.rows.length];
            for (int i = 0; i < v.rows.length; i++) {
                GlyphRow row = v.rows[i];
                rows[i] = new GlyphRow(row.glyphs);
            }
        }
        this.unusedRenderer = v.getRenderer();
    }

    public boolean isEmpty () {
        return rows == null;
    }

    public GlyphRow[] getRows(){
        return rows;
    }

    public RendererType getRenderer () {
        return unusedRenderer;
    }

    @Override
    public String toText (SuggestionPointF x) {
        if (x == null)
            return null;
        return rows[0].glyphAt(x.x);
    }

    @Override
    public SuggestionPointF lookup (String text) {
        // The y coordinate is always 0.5, the middle of the single row; unknown text gives x = -1.
        return new SuggestionPointF(rows[0].positionOf(text), 0.5f);
    }

    @Override
    public String[] splitWords (String text, boolean useLeadingComma, int maxWordCount) {
        Glyph[] glyphs = rows[0].getGlyphs();
        int i = rows[0].indexOf(text);
        int start, end;
        if (i < 0)
            return new String[0];
        // With glyphs a to e, text c and maxWordCount 5, the leading case returns [a, b] and the
        // other returns [d, e]; each result holds at most maxWordCount names.
        if (useLeadingComma) {
            start = Math.max(0, i - maxWordCount);
            end = i;
        } else {
            start = Math.min(glyphs.length , i + 1);
            end = Math.min(glyphs.length , i + maxWordCount + 1);
        }
        String[] result = new String[end-start];
        for (int j=start; j<end; j++)
            result[j-start] = glyphs[j].getName();
        return result;
    }
}
