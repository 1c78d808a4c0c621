/*
 * Java handle for the native prediction engine. It is created from an immutable root, then given
 * language modules, each with a keyboard layout, three database paths and a mutable root. predict,
 * predictEmoji and disambiguate return result sets whose wrappers are created without ownership,
 * so deleting or dropping them never frees native memory.
 */
package com.zenvibex.disambigtools;

public class Disambiguator
{
    /**
     * Whether delete frees the engine; true for engines built with the public constructor.
     */
    protected boolean owned;
    private long nativePointer;

    protected Disambiguator(long cPtr, boolean cMemoryOwn)
    {
        this.owned = cMemoryOwn;
        this.nativePointer = cPtr;
    }

    @Override
    protected void finalize() {
        delete();
    }

    /**
     * Clears the pointer after the first call, so repeat calls and the finalizer do nothing; the
     * engine is freed only if owned.
     */
    public synchronized void delete() {
        if (nativePointer != 0L) {
            if (this.owned) {
                this.owned = false;
                DisambigToolsJNI.delete_Disambiguator(this.nativePointer);
            }
            this.nativePointer = 0L;
        }
    }

    public Disambiguator(String immutableRoot) {
        this(DisambigToolsJNI.new_Disambiguator(immutableRoot), true);
    }

    /**
     * The layout pointer is read through getCPtr, so a null layout is sent as 0.
     */
    public void addLanguageModule(KeyboardLayout layout, String languageCode, String unigramDatabase, String bigramDatabase, String trigramDatabase, String mutableRoot) {
        DisambigToolsJNI.Disambiguator_addLanguageModule(this.nativePointer, this, KeyboardLayout.getCPtr(layout), layout, languageCode, unigramDatabase, bigramDatabase, trigramDatabase, mutableRoot);
    }

    /**
     * Passes the phrase, count and auto-save flag through and returns the native boolean
     * unchanged.
     */
    public boolean learn(String phrase, int occurrences, boolean autoSave) {
        return DisambigToolsJNI.Disambiguator_learn(this.nativePointer, this, phrase, occurrences, autoSave);
    }

    public boolean forget(String phrase) {
        return DisambigToolsJNI.Disambiguator_forget(this.nativePointer, this, phrase);
    }

    public void emojiRecentAdd(String phrase) {
        DisambigToolsJNI.Disambiguator_emojiRecentAdd(this.nativePointer, this, phrase);
    }

    public void resetMutable(String languageCode) {
        DisambigToolsJNI.Disambiguator_resetMutable(this.nativePointer, this, languageCode);
    }

    public void exportMutable(String languageCode, String filename, String alphabetFilename) {
        DisambigToolsJNI.Disambiguator_exportMutable(this.nativePointer, this, languageCode, filename, alphabetFilename);
    }

    public void importMutable(String languageCode, String filename, String alphabetFilename) {
        DisambigToolsJNI.Disambiguator_importMutable(this.nativePointer, this, languageCode, filename, alphabetFilename);
    }

    public void rebuildUnigrams() {
        DisambigToolsJNI.Disambiguator_rebuildUnigrams(this.nativePointer, this);
    }

    /**
     * A null params becomes pointer 0; a 0 result pointer comes back as null, so callers must
     * check for null.
     */
    public DisambiguatorResults predict(DisambiguateParams params, String context) {
        long cPtr = DisambigToolsJNI.Disambiguator_predict(this.nativePointer, this, DisambiguateParams.getCPtr(params), params, context);
        return cPtr == 0L ? null : new DisambiguatorResults(cPtr, false);
    }

    /**
     * nResults goes to native code as given; the results wrapper is non-owning, like those of
     * predict.
     */
    public DisambiguatorResults predictEmoji(String phrase, int nResults) {
        long cPtr = DisambigToolsJNI.Disambiguator_predictEmoji(this.nativePointer, this, phrase, nResults);
        return cPtr == 0L ? null : new DisambiguatorResults(cPtr, false);
    }

    /**
     * inputs and params each travel as pointer plus object, and contextWeight is passed unchanged;
     * returns null when the native call yields 0.
     */
    public DisambiguatorResults disambiguate(UserInputGroup inputs, DisambiguateParams params, float contextWeight) {
        long cPtr = DisambigToolsJNI.Disambiguator_disambiguate(this.nativePointer, this, UserInputGroup.getCPtr(inputs), inputs, DisambiguateParams.getCPtr(params), params, contextWeight);
        return cPtr == 0L ? null : new DisambiguatorResults(cPtr, false);
    }

    public void requestTermination() {
        DisambigToolsJNI.Disambiguator_requestTermination(this.nativePointer, this);
    }

    public void updateCaches() {
        DisambigToolsJNI.Disambiguator_updateCaches(this.nativePointer, this);
    }

    /**
     * Static, so caches can be purged without building an engine.
     */
    public static void purgeCaches(String immutableRoot, String mutableRoot, String languageCodes, boolean getClean) {
        DisambigToolsJNI.Disambiguator_purgeCaches(immutableRoot, mutableRoot, languageCodes, getClean);
    }
}
