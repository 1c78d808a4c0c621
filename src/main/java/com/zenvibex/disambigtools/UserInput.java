/*
 * Handle for one native input event with a position, a precise character, a space weighting and a
 * modifier, each set separately; UserInputGroup holds these by slot.
 */
package com.zenvibex.disambigtools;

public class UserInput
{
    protected boolean owned;
    private long nativePointer;

    protected UserInput(long cPtr, boolean cMemoryOwn)
    {
        this.owned = cMemoryOwn;
        this.nativePointer = cPtr;
    }

    protected static long getCPtr(UserInput obj) {
        return obj == null ? 0L : obj.nativePointer;
    }

    @Override
    protected void finalize() {
        delete();
    }

    /**
     * Frees the input only if owned, which holds for the public constructor but not for wrappers
     * returned by UserInputGroup.getInput; the pointer is zeroed either way.
     */
    public synchronized void delete() {
        if (nativePointer != 0L) {
            if (this.owned) {
                this.owned = false;
                DisambigToolsJNI.delete_UserInput(this.nativePointer);
            }
            this.nativePointer = 0L;
        }
    }

    public void setPos(Position pos) {
        DisambigToolsJNI.UserInput_pos_set(this.nativePointer, this, Position.getCPtr(pos), pos);
    }

    /**
     * Each call wraps the native position pointer anew, without ownership, so deleting the
     * returned Position never frees it; 0 gives null.
     */
    public Position getPos() {
        long cPtr = DisambigToolsJNI.UserInput_pos_get(this.nativePointer, this);
        return cPtr == 0L ? null : new Position(cPtr, false);
    }

    public void setPreciseChar(int value) {
        DisambigToolsJNI.UserInput_preciseChar_set(this.nativePointer, this, value);
    }

    public int getPreciseChar() {
        return DisambigToolsJNI.UserInput_preciseChar_get(this.nativePointer, this);
    }

    public void setSpaceWeighting(float value) {
        DisambigToolsJNI.UserInput_spaceWeighting_set(this.nativePointer, this, value);
    }

    /**
     * A null modifier is sent as pointer 0.
     */
    public void setModifier(InputModifier value) {
        DisambigToolsJNI.UserInput_modifier_set(this.nativePointer, this, InputModifier.getCPtr(value), value);
    }

    public UserInput() {
        this(DisambigToolsJNI.new_UserInput(), true);
    }
}
