/*
 * Handle to a native set of results from predict, predictEmoji or disambiguate: a count, the
 * original entry with its score and language, a phases-completed number and per-index results.
 */
package com.zenvibex.disambigtools;

public class DisambiguatorResults
{
    protected boolean owned;
    private long nativePointer;

    protected DisambiguatorResults(long cPtr, boolean cMemoryOwn)
    {
        this.owned = cMemoryOwn;
        this.nativePointer = cPtr;
    }

    @Override
    protected void finalize() {
        delete();
    }

    /**
     * Results from Disambiguator come non-owning, so for them this only zeroes the pointer and
     * leaves the native set alone.
     */
    public synchronized void delete() {
        if (nativePointer != 0L) {
            if (this.owned) {
                this.owned = false;

                DisambigToolsJNI.delete_DisambiguatorResults(this.nativePointer);
            }
            this.nativePointer = 0L;
        }
    }

    public int getN() {
        return DisambigToolsJNI.DisambiguatorResults_n_get(this.nativePointer, this);
    }

    public String getOriginalEntry() {
        return DisambigToolsJNI.DisambiguatorResults_originalEntry_get(this.nativePointer, this);
    }

    public float getOriginalScore() {
        return DisambigToolsJNI.DisambiguatorResults_originalScore_get(this.nativePointer, this);
    }

    public String getOriginalLang() {
        return DisambigToolsJNI.DisambiguatorResults_originalLang_get(this.nativePointer, this);
    }

    public int getPhasesCompleted() {
        return DisambigToolsJNI.DisambiguatorResults_phasesCompleted_get(this.nativePointer, this);
    }

    /**
     * The index goes to native code unchanged; a 0 pointer back becomes null, and each call makes
     * a new non-owning DisambiguatorResult.
     */
    public DisambiguatorResult getResult(int index)
    {
        long cPtr = DisambigToolsJNI.DisambiguatorResults_getResult(this.nativePointer, this, index);
        return cPtr == 0L ? null : new DisambiguatorResult(cPtr, false);
    }
}
