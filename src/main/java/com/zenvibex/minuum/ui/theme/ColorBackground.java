/*
 * Builds a solid-colour theme from one colour and derives darker key and panel shades from it by
 * scaling the HSV value. If the given colour is too grey or too dark, the stored chameleon colour
 * is used instead.
 */
package com.zenvibex.minuum.ui.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.zenvibex.minuum.AppSettings;

public class ColorBackground extends AttrColorScheme {

    int color;

    public ColorBackground(Context context, int color) {
        super(context);

        this.color = color;

        float[] hsv = new float[3];
        Color.colorToHSV(this.color, hsv);

        if (this.color == 0 || hsv[1] < .1 || hsv[2] < .1) this.color = AppSettings.getChameleonBackgroundColor();

        this.drawable =  new ColorDrawable(this.color);

        this.keyPressedColor = this.color;
        this.keyBackgroundDark = darkenColor(this.color);
        this.keyBackgroundDarker = darkenColor(darkenColor(this.color));
        this.panelDark = darkenColor(darkenColor(this.color));
    }

    /**
     * Multiplies the HSV value by 0.9, so applying it twice gives 0.81 of the original brightness.
     */
    private int darkenColor(int x) {
        float[] hsv = new float[3];
        Color.colorToHSV(x, hsv);
        hsv[2] *= .9f;
        return Color.HSVToColor(hsv);
    }
}
