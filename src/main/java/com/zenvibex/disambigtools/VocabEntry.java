/*
 * Handle for a native vocabulary entry whose text is read through getText; entries from
 * DisambiguatorResult.getEntry are non-owning.
 */
package com.zenvibex.disambigtools;

public class VocabEntry
{
    protected boolean owned;
    private long nativePointer;

    protected VocabEntry(long cPtr, boolean cMemoryOwn)
    {
        this.owned = cMemoryOwn;
        this.nativePointer = cPtr;
    }

    @Override
    protected void finalize() {
        delete();
    }

    /**
     * Frees the entry only when owned, as with the public constructor; otherwise it just clears
     * the pointer so the native entry is left alone.
     */
    public synchronized void delete() {
        if (nativePointer != 0L) {
            if (this.owned) {
                this.owned = false;
                DisambigToolsJNI.delete_VocabEntry(this.nativePointer);
            }
            this.nativePointer = 0L;
        }
    }

    public String getText() {
        return DisambigToolsJNI.VocabEntry_text_get(this.nativePointer, this);
    }

    public VocabEntry() {
        this(DisambigToolsJNI.new_VocabEntry(), true);
    }
}
