/*
 * Holds one keyboard key: its type, the glyph it shows normally and under shift, a tag, a scale,
 * press and visibility flags, and its bounds. Bounds are kept as fractions of the keyboard's size
 * in left, right, top and bottom, and layout turns them into the pixel fields for a given width
 * and height. Releasing a key always makes it visible again.
 */
package com.zenvibex.minuum.layout;

public class Button2 {
    /**
     * Fractions of the keyboard width or height, scaled by layout; centerX and centerY also work
     * in these units.
     */
    public float left;
    public float right;
    public float top;
    public float bottom;

    public int leftPx;
    public int rightPx;
    public int topPx;
    public int bottomPx;

    private boolean pressed;
    private boolean visible = true;
    private float scale = 1;

    private final KeyType type;
    // type==GLYPH
    private Glyph glyph;
    private Glyph shiftGlyph;
    private String tag;

    /**
     * Glyphs passed in here are copied, so later changes to the caller's Glyph index or tag don't
     * reach this key; the setters below store the given object as is.
     */
    public Button2 (KeyType type, Glyph glyph, Glyph shiftGlyph, String tag) {
        this.type = type;
        if (glyph != null)
            this.glyph = new Glyph(glyph);
        if (shiftGlyph != null)
            this.shiftGlyph = new Glyph(shiftGlyph);
        this.tag = tag;
    }

    public Button2 (KeyType type, Glyph glyph, Glyph shiftGlyph) {
        this(type, glyph, shiftGlyph, null);
    }

    /**
     * Copies the type, glyphs, tag and scale only; bounds, pixel coordinates and the pressed and
     * visible flags start fresh.
     */
    public Button2 (Button2 other) {
        this(other.type, other.glyph, other.shiftGlyph, other.tag);
        setScale(other.getScale());
    }

    public KeyType getType () {
        return type;
    }

    public Glyph getGlyph () {
        return glyph;
    }

    public void setGlyph (Glyph glyph) {
        this.glyph = glyph;
    }

    public Glyph getShiftGlyph () {
        return shiftGlyph;
    }

    public void setShiftGlyph (Glyph glyph) {
        this.shiftGlyph = glyph;
    }

    public boolean hasShift () {
        return shiftGlyph != null;
    }

    public boolean isPressed () {
        return pressed;
    }

    /**
     * Marks the key as pressed or not pressed. When a key is set as not pressed,
     * it also gets set as visible if not already visible.
     * @param value true when the key is pressed
     */
    public void setPressed (boolean value) {
        this.pressed = value;
        if (!value)
            this.visible = true;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible (boolean value) {
        this.visible = value;
    }

    @Override
    public String toString () {
        // GLYPH keys print their glyph's label and other keys their type name; a pressed key adds
        // X.
        return "Btn[" + (KeyType.GLYPH == type?glyph.getLabel():type) + "]" +
                (pressed?"X":"") + " COORDS L:" + leftPx + " R:" + rightPx + " T:" + topPx + " B:" + bottomPx;
    }

    public float getScale() {
        return scale;
    }

    public void setScale (float newScale) {
        this.scale = newScale;
    }

    public String getTag () {
        return tag;
    }

    public void setTag (String tag) {
        this.tag = tag;
    }

    public void layout(int width, int height) {
        // Truncates toward zero: left 0.25 at width 1080 gives 270.
        leftPx = (int)(width * left);
        rightPx = (int)(width * right);
        topPx = (int)(height * top);
        bottomPx = (int)(height * bottom);
    }

    public float centerX() {
        // Midpoint in fractional units: left 0.2 and right 0.4 give 0.3.
        return ((right - left) / 2f) + left;
    }

    public float centerY() {
        return ((bottom - top) / 2f) + top;
    }
}
