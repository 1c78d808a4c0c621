/*
 * Read-only view of one scored result from a results set: score, emoji flag, pW, pEgivenW,
 * vocabulary entry and language, each fetched from native memory on every call.
 */
package com.zenvibex.disambigtools;

public class DisambiguatorResult
{
    protected boolean owned;
    private long nativePointer;

    protected DisambiguatorResult(long cPtr, boolean cMemoryOwn)
    {
        this.owned = cMemoryOwn;
        this.nativePointer = cPtr;
    }

    @Override
    protected void finalize() {
        delete();
    }

    /**
     * Instances made by DisambiguatorResults.getResult are non-owning, so for them this only
     * clears the pointer.
     */
    public synchronized void delete() {
        if (nativePointer != 0L) {
            if (this.owned) {
                this.owned = false;
                DisambigToolsJNI.delete_DisambiguatorResult(this.nativePointer);
            }
            this.nativePointer = 0L;
        }
    }

    public float getScore() {
        return DisambigToolsJNI.DisambiguatorResult_score_get(this.nativePointer, this);
    }

    public boolean isEmoji() {
        return DisambigToolsJNI.DisambiguatorResult_emoji_get(this.nativePointer, this);
    }

    public float getPW() {
        return DisambigToolsJNI.DisambiguatorResult_pW_get(this.nativePointer, this);
    }

    public float getPEgivenW() {
        return DisambigToolsJNI.DisambiguatorResult_pEgivenW_get(this.nativePointer, this);
    }

    /**
     * Wraps the entry pointer without ownership; 0 gives null.
     */
    public VocabEntry getEntry() {
        long cPtr = DisambigToolsJNI.DisambiguatorResult_entry_get(this.nativePointer, this);
        return cPtr == 0L ? null : new VocabEntry(cPtr, false);
    }

    public String getLang() {
        return DisambigToolsJNI.DisambiguatorResult_lang_get(this.nativePointer, this);
    }
}
