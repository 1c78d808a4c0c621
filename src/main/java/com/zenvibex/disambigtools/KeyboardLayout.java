/*
 * Handle for a native keyboard layout built from an id, layout file, extra punctuation and precise
 * file; Disambiguator.addLanguageModule consumes it through getCPtr, and getLang and getLayoutId
 * read values back.
 */
package com.zenvibex.disambigtools;

public class KeyboardLayout
{
    protected boolean owned;
    private long nativePointer;

    protected KeyboardLayout(long cPtr, boolean cMemoryOwn)
    {
        this.owned = cMemoryOwn;
        this.nativePointer = cPtr;
    }

    protected static long getCPtr(KeyboardLayout obj) {
        return obj == null ? 0L : obj.nativePointer;
    }

    @Override
    protected void finalize() {
        delete();
    }

    /**
     * Idempotent: frees the layout only while owned, and both public constructors create owned
     * layouts.
     */
    public synchronized void delete() {
        if (nativePointer != 0L) {
            if (this.owned) {
                this.owned = false;
                DisambigToolsJNI.delete_KeyboardLayout(this.nativePointer);
            }
            this.nativePointer = 0L;
        }
    }

    public KeyboardLayout(String layoutId, String filename, String extraPunct, String preciseFile, String languageCode) {
        this(DisambigToolsJNI.new_KeyboardLayout__SWIG_0(layoutId, filename, extraPunct, preciseFile, languageCode), true);
    }

    /**
     * Same inputs as the constructor above except that a caps-lock flag replaces the language
     * code, selecting the other native constructor.
     */
    public KeyboardLayout(String layoutId, String filename, String extraPunct, String preciseFile, boolean useCapsLock) {
        this(DisambigToolsJNI.new_KeyboardLayout__SWIG_1(layoutId, filename, extraPunct, preciseFile, useCapsLock), true);
    }

    /**
     * A null pos is sent as pointer 0; symbol is passed as a plain int.
     */
    public void positionGlyph(int symbol, Position pos) {
        DisambigToolsJNI.KeyboardLayout_positionGlyph(this.nativePointer, this, symbol, Position.getCPtr(pos), pos);
    }

    public String getLang() {
        return DisambigToolsJNI.KeyboardLayout_getLang(this.nativePointer, this);
    }

    public String getLayoutId() {
        return DisambigToolsJNI.KeyboardLayout_getLayoutId(this.nativePointer, this);
    }
}
