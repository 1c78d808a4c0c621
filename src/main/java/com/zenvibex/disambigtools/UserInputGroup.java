/*
 * Handle for a native group of inputs created with a size and a language; slots are filled with
 * setInput and read with getInput, and the group is passed to Disambiguator.disambiguate.
 */
package com.zenvibex.disambigtools;

public class UserInputGroup
{
    protected boolean owned;
    private long nativePointer;

    protected UserInputGroup(long cPtr, boolean cMemoryOwn)
    {
        this.owned = cMemoryOwn;
        this.nativePointer = cPtr;
    }

    protected static long getCPtr(UserInputGroup obj) {
        return obj == null ? 0L : obj.nativePointer;
    }

    @Override
    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (nativePointer != 0L) {
            if (this.owned) {
                this.owned = false;
                DisambigToolsJNI.delete_UserInputGroup(this.nativePointer);
            }
            this.nativePointer = 0L;
        }
    }

    public int getN() {
        return DisambigToolsJNI.UserInputGroup_n_get(this.nativePointer, this);
    }

    public UserInputGroup(int size, String lang) {
        this(DisambigToolsJNI.new_UserInputGroup(size, lang), true);
    }

    /**
     * A null input is sent as pointer 0; the slot index goes to native code unchanged.
     */
    public void setInput(int i, UserInput inp) {
        DisambigToolsJNI.UserInputGroup_setInput(this.nativePointer, this, i, UserInput.getCPtr(inp), inp);
    }

    /**
     * Returns a new non-owning UserInput for the slot, or null when native code returns 0.
     */
    public UserInput getInput(int i) {
        long cPtr = DisambigToolsJNI.UserInputGroup_getInput(this.nativePointer, this, i);
        return cPtr == 0L ? null : new UserInput(cPtr, false);
    }
}
