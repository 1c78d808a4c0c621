/*
 * Java handle for a native parameter set passed to prediction and disambiguation; setters write
 * straight through to native memory, and delete or finalization frees it when this wrapper owns
 * it.
 */
package com.zenvibex.disambigtools;

public class DisambiguateParams
{
    /**
     * True when this wrapper must free the native memory; cleared before freeing so the free
     * happens at most once.
     */
    protected boolean owned;
    private long nativePointer;

    protected DisambiguateParams(long cPtr, boolean cMemoryOwn)
    {
        this.owned = cMemoryOwn;
        this.nativePointer = cPtr;
    }

    /**
     * Lets callers pass a null params object, which is sent as native pointer 0.
     */
    protected static long getCPtr(DisambiguateParams obj) {
        return obj == null ? 0L : obj.nativePointer;
    }

    @Override
    protected void finalize() {
        delete();
    }

    /**
     * Synchronized and idempotent: after the first call the pointer is 0, so later calls and the
     * finalizer do nothing; a non-owning wrapper only drops its pointer.
     */
    public synchronized void delete() {
        if (nativePointer != 0L) {
            if (this.owned) {
                this.owned = false;
                DisambigToolsJNI.delete_DisambiguateParams(this.nativePointer);
            }
            this.nativePointer = 0L;
        }
    }

    public void setNResults(int value) {
        DisambigToolsJNI.DisambiguateParams_nResults_set(this.nativePointer, this, value);
    }

    public void setAspectRatio(float value) {
        DisambigToolsJNI.DisambiguateParams_aspectRatio_set(this.nativePointer, this, value);
    }

    public void setPOmitSpace(float value) {
        DisambigToolsJNI.DisambiguateParams_pOmitSpace_set(this.nativePointer, this, value);
    }

    public void setTightWeight(float value) {
        DisambigToolsJNI.DisambiguateParams_tightWeight_set(this.nativePointer, this, value);
    }

    public void setEmojiSynonyms(boolean value) {
        DisambigToolsJNI.DisambiguateParams_emojiSynonyms_set(this.nativePointer, this, value);
    }

    public DisambiguateParams() {
        this(DisambigToolsJNI.new_DisambiguateParams(), true);
    }
}
