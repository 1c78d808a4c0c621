/*
 * Handle for a native version record loaded from a path and written out with writeVersion; it
 * exposes schema and ngram numbers for reading and writing and a vocab number for reading only.
 */
package com.zenvibex.disambigtools;

public class Version
{
    protected boolean owned;
    private long nativePointer;

    protected Version(long cPtr, boolean cMemoryOwn)
    {
        this.owned = cMemoryOwn;
        this.nativePointer = cPtr;
    }

    @Override
    protected void finalize() {
        delete();
    }

    /**
     * Frees the record once if owned, as the path constructor makes it, then zeroes the pointer.
     */
    public synchronized void delete() {
        if (nativePointer != 0L) {
            if (this.owned) {
                this.owned = false;
                DisambigToolsJNI.delete_Version(this.nativePointer);
            }
            this.nativePointer = 0L;
        }
    }

    public void setSchema(int value) {
        DisambigToolsJNI.Version_schema_set(this.nativePointer, this, value);
    }

    public int getSchema() {
        return DisambigToolsJNI.Version_schema_get(this.nativePointer, this);
    }

    public int getVocab() {
        return DisambigToolsJNI.Version_vocab_get(this.nativePointer, this);
    }

    public void setNgram(int value) {
        DisambigToolsJNI.Version_ngram_set(this.nativePointer, this, value);
    }

    public int getNgram() {
        return DisambigToolsJNI.Version_ngram_get(this.nativePointer, this);
    }

    public Version(String path) {
        this(DisambigToolsJNI.new_Version(path), true);
    }

    /**
     * Takes a destination path; the record is passed as pointer and wrapper.
     */
    public void writeVersion(String path) {
        DisambigToolsJNI.Version_writeVersion(this.nativePointer, this, path);
    }
}
