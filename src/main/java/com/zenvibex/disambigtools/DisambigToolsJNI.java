/*
 * Raw native bindings behind every wrapper in this package, so the native library has to be loaded
 * before the first call or the JVM throws UnsatisfiedLinkError. Objects live in native memory and
 * cross as long pointers: new_ methods return one, delete_ methods free one, and instance calls
 * take the pointer together with its Java wrapper. Passing the wrapper keeps it referenced for the
 * whole native call, so its finalizer cannot free the pointer meanwhile. Getters that return long
 * give a pointer that callers wrap without ownership, mapping 0 to null.
 */
package com.zenvibex.disambigtools;

public class DisambigToolsJNI
{
    /**
     * Allocates an empty parameter set; DisambiguateParams() wraps it as owned.
     */
    public static final native long new_DisambiguateParams();

    /**
     * The params setters take the params pointer first; DisambiguateParams passes its own pointer
     * and itself.
     */
    public static final native void DisambiguateParams_nResults_set(long paramLong1, DisambiguateParams paramDisambiguateParams, int paramInt);

    public static final native void DisambiguateParams_aspectRatio_set(long paramLong1, DisambiguateParams paramDisambiguateParams, float paramFloat);

    public static final native void DisambiguateParams_pOmitSpace_set(long paramLong1, DisambiguateParams paramDisambiguateParams, float paramFloat);

    public static final native void DisambiguateParams_tightWeight_set(long paramLong1, DisambiguateParams paramDisambiguateParams, float paramFloat);

    public static final native void DisambiguateParams_emojiSynonyms_set(long paramLong1, DisambiguateParams paramDisambiguateParams, boolean paramBoolean);

    /**
     * Returns a pointer to a parameter set built from seven weights, which
     * DisambigTools.createSimpleParams wraps as owned.
     */
    public static final native long InitializeSimpleDisambiguateParams(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, float paramFloat6, float paramFloat7);

    /**
     * Frees a parameter set; called only from DisambiguateParams.delete while that wrapper still
     * owns it.
     */
    public static final native void delete_DisambiguateParams(long paramLong);

    /**
     * Allocates a position from x and y, wrapped as owned by the Position constructor.
     */
    public static final native long new_Position__SWIG_0(float paramFloat1, float paramFloat2);

    public static final native void delete_Position(long paramLong);

    /**
     * Creates an engine from an immutable root path and returns its pointer, owned by the
     * Disambiguator wrapper.
     */
    public static final native long new_Disambiguator(String paramString);

    /**
     * Takes the engine pointer and wrapper, the layout pointer and wrapper, then the language
     * code, the unigram, bigram and trigram database paths and the mutable root, in that order.
     */
    public static final native void Disambiguator_addLanguageModule(long paramLong1, Disambiguator paramDisambiguator, long paramLong2, KeyboardLayout paramKeyboardLayout, String paramString1, String paramString2, String paramString3, String paramString4, String paramString5);

    /**
     * Takes a phrase, an occurrence count and an auto-save flag, and returns a boolean that
     * Disambiguator.learn passes through unchanged.
     */
    public static final native boolean Disambiguator_learn(long paramLong, Disambiguator paramDisambiguator, String paramString, int paramInt, boolean paramBoolean);

    public static final native boolean Disambiguator_forget(long paramLong, Disambiguator paramDisambiguator, String paramString);

    public static final native void Disambiguator_emojiRecentAdd(long paramLong, Disambiguator paramDisambiguator, String paramString);

    public static final native void Disambiguator_resetMutable(long paramLong, Disambiguator paramDisambiguator, String paramString);

    /**
     * Export and import share one argument order: language code, file name, alphabet file name.
     */
    public static final native void Disambiguator_exportMutable(long paramLong, Disambiguator paramDisambiguator, String paramString1, String paramString2, String paramString3);

    public static final native void Disambiguator_importMutable(long paramLong, Disambiguator paramDisambiguator, String paramString1, String paramString2, String paramString3);

    public static final native void Disambiguator_rebuildUnigrams(long paramLong, Disambiguator paramDisambiguator);

    /**
     * Returns a results pointer or 0; a null params argument arrives here as params pointer 0.
     */
    public static final native long Disambiguator_predict(long paramLong1, Disambiguator paramDisambiguator, long paramLong2, DisambiguateParams paramDisambiguateParams, String paramString);

    public static final native long Disambiguator_predictEmoji(long paramLong, Disambiguator paramDisambiguator, String paramString, int paramInt);

    /**
     * Takes engine, input group and params, each as pointer plus wrapper, then the context weight;
     * returns a results pointer or 0.
     */
    public static final native long Disambiguator_disambiguate(long paramLong1, Disambiguator paramDisambiguator, long paramLong2, UserInputGroup paramUserInputGroup, long paramLong3, DisambiguateParams paramDisambiguateParams, float paramFloat);

    public static final native void Disambiguator_requestTermination(long paramLong, Disambiguator paramDisambiguator);

    public static final native void Disambiguator_updateCaches(long paramLong, Disambiguator paramDisambiguator);

    /**
     * Static: needs no engine pointer, only the immutable and mutable roots, a language-codes
     * string and a flag.
     */
    public static final native void Disambiguator_purgeCaches(String paramString1, String paramString2, String paramString3, boolean paramBoolean);

    public static final native void delete_Disambiguator(long paramLong);

    /**
     * The result field getters read through a pointer obtained from
     * DisambiguatorResults_getResult.
     */
    public static final native boolean DisambiguatorResult_emoji_get(long paramLong1, DisambiguatorResult paramDisambiguatorResult);

    public static final native float DisambiguatorResult_pW_get(long paramLong1, DisambiguatorResult paramDisambiguatorResult);

    public static final native float DisambiguatorResult_pEgivenW_get(long paramLong1, DisambiguatorResult paramDisambiguatorResult);

    public static final native float DisambiguatorResult_score_get(long paramLong1, DisambiguatorResult paramDisambiguatorResult);

    /**
     * Returns a vocabulary entry pointer, or 0, which DisambiguatorResult.getEntry maps to null.
     */
    public static final native long DisambiguatorResult_entry_get(long paramLong1, DisambiguatorResult paramDisambiguatorResult);

    public static final native String DisambiguatorResult_lang_get(long paramLong1, DisambiguatorResult paramDisambiguatorResult);

    public static final native void delete_DisambiguatorResult(long paramLong);

    /**
     * Getters on a results set returned by predict, predictEmoji or disambiguate.
     */
    public static final native String DisambiguatorResults_originalEntry_get(long paramLong1, DisambiguatorResults paramDisambiguatorResults);

    public static final native String DisambiguatorResults_originalLang_get(long paramLong1, DisambiguatorResults paramDisambiguatorResults);

    public static final native int DisambiguatorResults_n_get(long paramLong1, DisambiguatorResults paramDisambiguatorResults);

    public static final native float DisambiguatorResults_originalScore_get(long paramLong1, DisambiguatorResults paramDisambiguatorResults);

    public static final native int DisambiguatorResults_phasesCompleted_get(long paramLong1, DisambiguatorResults paramDisambiguatorResults);

    /**
     * Returns the pointer of the result at an index; the index is passed through as given.
     */
    public static final native long DisambiguatorResults_getResult(long paramLong1, DisambiguatorResults paramDisambiguatorResults, int paramInt);

    public static final native void delete_DisambiguatorResults(long paramLong);

    public static final native long new_InputModifier();

    public static final native void InputModifier_shift_set(long paramLong1, InputModifier paramInputModifier, boolean paramBoolean);

    public static final native void delete_InputModifier(long paramLong);

    /**
     * Layout construction takes id, file name, extra punctuation and precise-file strings, then
     * either a language code here or a caps-lock flag in the next binding.
     */
    public static final native long new_KeyboardLayout__SWIG_0(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5);

    public static final native long new_KeyboardLayout__SWIG_1(String paramString1, String paramString2, String paramString3, String paramString4, boolean paramBoolean);

    /**
     * Places a symbol at a position given as pointer and wrapper; a null Position arrives as
     * pointer 0.
     */
    public static final native void KeyboardLayout_positionGlyph(long paramLong1, KeyboardLayout paramKeyboardLayout, int paramInt, long paramLong2, Position paramPosition);

    public static final native String KeyboardLayout_getLang(long paramLong1, KeyboardLayout paramKeyboardLayout);

    public static final native String KeyboardLayout_getLayoutId(long paramLong1, KeyboardLayout paramKeyboardLayout);

    public static final native void delete_KeyboardLayout(long paramLong);

    public static final native long new_UserInput();

    /**
     * The position and modifier setters take the object as pointer plus wrapper, after the input's
     * own pointer and wrapper.
     */
    public static final native void UserInput_pos_set(long paramLong1, UserInput paramUserInput, long paramLong2, Position paramPosition);

    /**
     * Returns a position pointer that UserInput.getPos wraps without ownership.
     */
    public static final native long UserInput_pos_get(long paramLong1, UserInput paramUserInput);

    public static final native void UserInput_preciseChar_set(long paramLong, UserInput paramUserInput, int paramInt);

    public static final native int UserInput_preciseChar_get(long paramLong1, UserInput paramUserInput);

    public static final native void UserInput_spaceWeighting_set(long paramLong, UserInput paramUserInput, float paramFloat);

    public static final native void UserInput_modifier_set(long paramLong1, UserInput paramUserInput, long paramLong2, InputModifier paramInputModifier);

    public static final native void delete_UserInput(long paramLong);

    /**
     * Creates an input group for a size and a language string; it is owned by its wrapper.
     */
    public static final native long new_UserInputGroup(int paramInt, String paramString);

    /**
     * Stores an input at slot i, passed as pointer plus wrapper.
     */
    public static final native void UserInputGroup_setInput(long paramLong1, UserInputGroup paramUserInputGroup, int paramInt, long paramLong2, UserInput paramUserInput);

    public static final native long UserInputGroup_getInput(long paramLong1, UserInputGroup paramUserInputGroup, int paramInt);

    public static final native int UserInputGroup_n_get(long paramLong, UserInputGroup paramUserInputGroup);

    public static final native void delete_UserInputGroup(long paramLong);

    /**
     * The vocab field has only a getter; ngram and schema have both a getter and a setter.
     */
    public static final native int Version_vocab_get(long paramLong, Version paramVersion);

    public static final native void Version_ngram_set(long paramLong1, Version paramVersion, int paramInt);

    public static final native int Version_ngram_get(long paramLong1, Version paramVersion);

    public static final native void Version_schema_set(long paramLong1, Version paramVersion, int paramInt);

    public static final native int Version_schema_get(long paramLong1, Version paramVersion);

    /**
     * Creates a version record from a path; Version_writeVersion takes a path to write to.
     */
    public static final native long new_Version(String paramString);

    public static final native void Version_writeVersion(long paramLong, Version paramVersion, String paramString);

    public static final native void delete_Version(long paramLong);

    public static final native long new_VocabEntry();

    public static final native String VocabEntry_text_get(long paramLong1, VocabEntry paramVocabEntry);

    public static final native void delete_VocabEntry(long paramLong);

    /**
     * Flags without arguments, read by DisambigTools.isAndroidDebug and isNdkDebug.
     */
    public static final native boolean IsAndroidDebug();

    public static final native boolean IsNDKDebug();

    public static final native void setIcuDataDir(String paramString);

    /**
     * Each transliteration takes the text first and the language second, and returns a String.
     */
    public static final native String TransliteratorForLang(String paramString1, String paramString2);

    public static final native String InverseTransliteratorForLang(String paramString1, String paramString2);
}
