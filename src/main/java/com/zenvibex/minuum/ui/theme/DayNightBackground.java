/*
 * Builds a solid-colour theme from the blue theme colour, dimmed by how far the current hour is
 * from noon, with darker key and panel shades derived from it.
 */
package com.zenvibex.minuum.ui.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.zenvibex.minuumfree.R;

import java.util.Calendar;

public class DayNightBackground extends AttrColorScheme {
	
	int fallbackColor;
	int baseColor;
	public DayNightBackground(Context context) {
		super(context);
		int time = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		
		int color = context.getResources().getColor(R.color.theme_blue_background_color);
		
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		
		// Dim the value the further the hour is from noon
		hsv[2] *= 1 - (.66f * (float)Math.abs(time - 12) / 12f);
		
		// At hour 0 the factor is 1 - .66 = 0.34, at 18 it is 0.67 and at noon it is 1, so the
		// value never drops below 34% of the base.
		baseColor = Color.HSVToColor(hsv);
		fallbackColor = 0xFFFFFFFF;
		
		this.drawable =  new ColorDrawable(baseColor);

        this.keyPressedColor = baseColor;
        this.keyBackgroundDark = darkenColor(baseColor);
        this.keyBackgroundDarker = darkenColor(darkenColor(baseColor));
        this.panelDark = darkenColor(darkenColor(baseColor));
	}
	
	private int darkenColor(int x) {
		float[] hsv = new float[3];
		Color.colorToHSV(x, hsv);
		hsv[2] *= .9f;
		return Color.HSVToColor(hsv);
	}
}
