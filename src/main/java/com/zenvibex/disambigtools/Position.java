/*
 * Handle for a native x and y position, used by UserInput.setPos and KeyboardLayout.positionGlyph.
 */
package com.zenvibex.disambigtools;

public class Position
{
    protected boolean owned;
    private long nativePointer;

    protected Position(long cPtr, boolean cMemoryOwn)
    {
        this.owned = cMemoryOwn;
        this.nativePointer = cPtr;
    }

    protected static long getCPtr(Position obj) {
        return obj == null ? 0L : obj.nativePointer;
    }

    @Override
    protected void finalize() {
        delete();
    }

    /**
     * Positions from the public constructor are owned and freed here; those from UserInput.getPos
     * are not, so only their pointer is cleared.
     */
    public synchronized void delete() {
        if (nativePointer != 0L) {
            if (this.owned) {
                this.owned = false;
                DisambigToolsJNI.delete_Position(this.nativePointer);
            }
            this.nativePointer = 0L;
        }
    }

    public Position(float x, float y) {
        this(DisambigToolsJNI.new_Position__SWIG_0(x, y), true);
    }
}
