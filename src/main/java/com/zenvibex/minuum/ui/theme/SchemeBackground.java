/*
 * Builds a theme from a user-chosen background colour and highlight colour, with one derivation
 * for dark schemes and another for bright ones. The constructor stores the settings and then fills
 * the inherited palette fields. Dark schemes lighten the highlight toward white for the panel
 * colours. Bright schemes darken it and also pin fixed greys, black and white. Static tables give
 * key and panel state values, chosen by which of the two colours are custom, and fields the
 * constructor does not assign keep what the superclass constructor set.
 */
package com.zenvibex.minuum.ui.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

public class SchemeBackground extends AttrColorScheme {

    int schemeBackgroundColor;
    int schemeHighlightColor;
    boolean isDarkColorScheme;
    boolean isCustomBackgroundColor;
    boolean isCustomHighlightColor;

    /**
     * Each table is a three-value array, and the getters below return these shared static arrays
     * directly, so a caller that writes into one changes it for every scheme.
     */
    static float[] keyStatesBoth    = {0, .6f,   .6f};
    static float[] keyStatesFirst   = {0, .6f,   .1f};
    static float[] keyStatesSecond  = {0, .2f,   .9f};
    static float[] keyStatesNeither = {0, .2f,   .9f};
    static int keyCount = 5;

    /**
     * Panel tables derive from the middle value of the key tables: both-custom gives .6 - .05 =
     * .55, and second-only gives .2 + .10 = .30.
     */
    static float[] panelStatesBoth     = {0, keyStatesBoth[1]    - .05f,   .90f};
    static float[] panelStatesFirst    = {0, keyStatesFirst[1]   - .05f,   .90f};
    static float[] panelStatesSecond   = {0, keyStatesSecond[1]  + .10f,   .63f};
    static float[] panelStatesNeither  = {0, keyStatesNeither[1] + .10f,   .63f};

    /**
     * Both flags are tested first so that the both-custom case wins over first-only; the
     * second-only and neither tables currently hold equal values.
     */
    public static float[] getKeyStates(boolean firstCustom, boolean secondCustom) {
        if (firstCustom && secondCustom) {
            return keyStatesBoth;
        }
        else if (firstCustom) {
            return keyStatesFirst;
        }
        else if (secondCustom) {
            return keyStatesSecond;
        }
        else {
            return keyStatesNeither;
        }
    }

    public static float[] getPanelStates(boolean firstCustom, boolean secondCustom) {
        if (firstCustom && secondCustom) {
            return panelStatesBoth;
        }
        else if (firstCustom) {
            return panelStatesFirst;
        }
        else if (secondCustom) {
            return panelStatesSecond;
        }
        else {
            return panelStatesNeither;
        }
    }

        // Constructs the background theme using respective colours
        public SchemeBackground(Context context, int backgroundColor, int highlightColor,
                                boolean isDarkColorScheme, boolean isCustomBackgroundColor, boolean isCustomHighlightColor){
        super(context);
        this.schemeBackgroundColor = backgroundColor;
        this.schemeHighlightColor = highlightColor;
        this.isDarkColorScheme = isDarkColorScheme;
        this.isCustomBackgroundColor = isCustomBackgroundColor;
        this.isCustomHighlightColor = isCustomHighlightColor;

        if (isDarkColorScheme){

            this.drawable =  new ColorDrawable(this.schemeBackgroundColor);

            this.keyPressedColor = this.schemeBackgroundColor;
            this.keyBackgroundDark = darkenColor(this.schemeBackgroundColor);
            this.keyBackgroundDarker = darkenColor(darkenColor(this.schemeBackgroundColor));

            this.panelDark = darkenColor(darkenColor(this.schemeBackgroundColor));

            // With amount 0, lightenColor yields saturation 0 and value 1, which is pure white;
            // the larger amounts keep more of the highlight's hue.
            this.panelColors[0] = lightenColor(this.schemeHighlightColor, 0);
            this.panelColors[1] = lightenColor(this.schemeHighlightColor, 0.2f);
            this.panelColors[2] = lightenColor(this.schemeHighlightColor, 0.4f);

            this.toolbarColor = this.schemeHighlightColor;
            this.deleteColor = this.schemeHighlightColor;

            this.highlightColor = this.schemeHighlightColor;
            this.highlightTextColor = darkenColor(this.schemeHighlightColor);

            // separatorColor here is whatever the superclass constructor left, since the dark
            // branch never assigns it.
            if(isCustomHighlightColor){
                this.iconColor = this.separatorColor;
            }
            else {
                this.iconColor = this.schemeBackgroundColor;
            }
        }

        else { // is a bright scheme
            this.drawable =  new ColorDrawable(this.schemeBackgroundColor);
            this.keyPressedColor = this.schemeBackgroundColor;

            this.keyBackgroundDark = dimColor(this.schemeBackgroundColor);
            this.keyBackgroundDarker = dimColor(dimColor(this.schemeBackgroundColor));

            this.panelDark = dimColor(dimColor(this.schemeBackgroundColor));

            this.panelColors[0] = darkenColor(this.schemeHighlightColor, 0.8f);
            this.panelColors[1] = darkenColor(this.schemeHighlightColor, 1.2f);
            this.panelColors[2] = darkenColor(this.schemeHighlightColor, 1.8f);

            this.toolbarColor = this.schemeHighlightColor;
            this.deleteColor = this.schemeHighlightColor;

            this.highlightColor = this.schemeHighlightColor;
            this.highlightTextColor = darkenColor(this.schemeHighlightColor);

            // Fixed colors of the bright scheme
            this.spaceColor = 0xFFC3C3C3;
            this.backgroundColor = 0xFFE4E7E9;
            this.separatorColor = 0xFF888888;

            this.keyHighlightDark = this.schemeHighlightColor;
            this.keyHighlightDarker = darkenColor(this.schemeHighlightColor);

            this.panelDarker = 0xFF21272B;

            this.candidateDark = 0xFFFFFFFF;

            this.keyBorderColor = 0xFF000000;

            this.keyDarkColor   = 0x90000000;
            this.keyFillColor   = 0xFFFFFFFF;
            this.keyLightColor  = 0x08000000;

            // This reads panelColors[0], so it depends on the panel colours being filled above.
            if(isCustomHighlightColor){
                this.iconColor = this.panelColors[0];
            }
            else {
                this.iconColor = this.schemeBackgroundColor;
            }
        }
    }

    /**
     * Unlike the two-argument overload, this only scales the value by 0.9 and leaves saturation
     * alone.
     */
    private int darkenColor(int x) {
        float[] hsv = new float[3];
        Color.colorToHSV(x, hsv);
        hsv[2] *= .9f;
        return Color.HSVToColor(hsv);
    }

    /**
     * Scales saturation by amount and blends the value toward 1: value 0.5 with amount 0.2 gives
     * (1 + 0.1) / 1.2 ≈ 0.92, and value 1 stays 1 for any amount.
     */
    private int lightenColor(int x, float amount) {
        float[] hsv = new float[3];
        Color.colorToHSV(x, hsv);
        hsv[1] *= amount;
        hsv[2] = (1 + amount * hsv[2])/(1 + amount);
        return Color.HSVToColor(hsv);
    }

    /**
     * Divides the value by about 1.11, roughly a 0.9 factor; the min only caps the result at 1.
     */
    private int dimColor(int x) {
        float[] hsv = new float[3];
        Color.colorToHSV(x, hsv);
        hsv[2] = Math.min(1, hsv[2]/1.11111f);
        return Color.HSVToColor(hsv);
    }

    /**
     * Scales saturation by 1/amount and maps value v to ((amount+1)v - 1)/amount. For example, v =
     * 0.9 gives about 0.78 at amount 0.8 and about 0.84 at amount 1.8, while v = 1 stays 1.
     */
    private int darkenColor(int x, float amount){
        float[] hsv = new float[3];
        Color.colorToHSV(x, hsv);
        hsv[1] /= amount;
        hsv[2] = ((amount + 1) * hsv[2] - 1) / (amount);
        return Color.HSVToColor(hsv);
    }

}
