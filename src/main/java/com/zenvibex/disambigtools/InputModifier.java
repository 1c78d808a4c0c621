/*
 * Owned handle for a native input modifier holding a shift flag, attached to a UserInput through
 * setModifier.
 */
package com.zenvibex.disambigtools;

public class InputModifier
{
    protected boolean owned;
    private long nativePointer;

    protected InputModifier(long cPtr, boolean cMemoryOwn)
    {
        this.owned = cMemoryOwn;
        this.nativePointer = cPtr;
    }

    /**
     * Maps a null modifier to pointer 0 for UserInput.setModifier.
     */
    protected static long getCPtr(InputModifier obj) {
        return obj == null ? 0L : obj.nativePointer;
    }

    @Override
    protected void finalize() {
        delete();
    }

    /**
     * Frees native memory once if owned, then zeroes the pointer so repeat calls do nothing.
     */
    public synchronized void delete() {
        if (nativePointer != 0L) {
            if (this.owned) {
                this.owned = false;
                DisambigToolsJNI.delete_InputModifier(this.nativePointer);
            }
            this.nativePointer = 0L;
        }
    }

    public void setShift(boolean value) {
        DisambigToolsJNI.InputModifier_shift_set(this.nativePointer, this, value);
    }

    public InputModifier() {
        this(DisambigToolsJNI.new_InputModifier(), true);
    }
}
