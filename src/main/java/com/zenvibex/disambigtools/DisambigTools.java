/*
 * Static entry points that forward straight to native methods for the ICU data location,
 * per-language transliteration in both directions, debug-build flags and building a parameter set.
 */
package com.zenvibex.disambigtools;

public class DisambigTools
{
    public static void setIcuDataDir(String dir)
    {
        DisambigToolsJNI.setIcuDataDir(dir);
    }

    public static String transliterate(String text, String lang) {
        return DisambigToolsJNI.TransliteratorForLang(text, lang);
    }

    public static String inverseTransliterate(String text, String lang) {
        return DisambigToolsJNI.InverseTransliteratorForLang(text, lang);
    }

    /**
     * The seven weights go to native code in this order; the returned params own their native
     * memory, which delete or finalization frees.
     */
    public static DisambiguateParams createSimpleParams(float norm, float tight, float space, float unigram, float bigram, float trigram, float synonym)
    {
        return new DisambiguateParams(DisambigToolsJNI.InitializeSimpleDisambiguateParams(norm, tight, space, unigram, bigram, trigram, synonym), true);
    }

    public static boolean isNdkDebug() {
        return DisambigToolsJNI.IsNDKDebug();
    }

    public static boolean isAndroidDebug() {
        return DisambigToolsJNI.IsAndroidDebug();
    }
}
