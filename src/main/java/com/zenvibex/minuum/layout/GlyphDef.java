/*
 * Holds a fixed name and label for one glyph, with a changeable active flag and an array of child
 * definitions. The copy constructor deep-copies the children and the active flag, allowing only
 * two levels.
 */
package com.zenvibex.minuum.layout;

import java.util.List;

public class GlyphDef {
    private static final GlyphDef[] EMPTY_DEFS = new GlyphDef[0];

    private final String name;
    private final String label;
    private boolean active;


    private GlyphDef[] children;

    /**
     * Level 0 is the def being copied and level 1 its children; a grandchild would be level 2 and
     * throws, so only defs nested two deep can be copied. The name-and-label call first sets an
     * empty child array, which is then replaced.
     */
    private GlyphDef (GlyphDef def, int recursionLevel) {
        this(def.name, def.label);
        if (recursionLevel > 1)
            throw new IllegalArgumentException("Infinite loop of peripheral glyphs");
        this.children = new GlyphDef[def.children.length];
        for (int i = 0; i < def.children.length; i++) {
            this.children[i] = new GlyphDef(def.children[i], recursionLevel + 1);
        }
        this.setActive(def.isActive());
    }

    GlyphDef (GlyphDef def) {
        this(def, 0);
    }

    GlyphDef(String name, String label, List childrenList) {
        this.name = name;
        this.label = label;
        this.children = childrenList==null?EMPTY_DEFS:(GlyphDef[]) childrenList.toArray(new GlyphDef[childrenList.size()]);
    }

    GlyphDef(String name, String label)
    {
        this(name, label, null);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public GlyphDef[] getChildren() {
        return children;
    }

    @Override
    public String toString() {
        return name;
    }
}
