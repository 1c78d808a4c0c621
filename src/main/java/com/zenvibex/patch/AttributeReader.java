/*
 * Reads one styled attribute (a color, drawable or pixel dimension) from a style resource or a
 * theme. Each lookup builds a one-entry TypedArray, copies the value out and recycles the array
 * before returning. The overloads without a default delegate to the full versions, using black for
 * colors and 0 for sizes.
 */
package com.zenvibex.patch;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class AttributeReader {

	public static int getColor(Context context, int resId, int attributeID) {
		return getColor(context, resId, attributeID, Color.BLACK);
	}
	
	/**
	 * The attribute array has a single element, so its value is always at index 0; defaultColor
	 * comes back when the style does not set the attribute.
	 */
	public static int getColor(Context context, int resId, int attributeID, int defaultColor) {
		TypedArray values = context.obtainStyledAttributes(resId, new int[] {
				attributeID
		});
		int color = values.getColor(0, defaultColor);
		values.recycle();
		return color;
	}
	
	/**
	 * Resolves against the theme's own attributes instead of a given style resource.
	 */
	public static int getThemeColor(Resources.Theme theme, int attributeID, int defaultColor) {
		TypedArray values = theme.obtainStyledAttributes(new int[] {
				attributeID
		});
		int color = values.getColor(0, defaultColor);
		values.recycle();
		return color;
	}

	public static Drawable getDrawable(Context context, int resId, int attributeID) {
		TypedArray values = context.obtainStyledAttributes(resId, new int[] {
				attributeID
		});
		// There is no default here, so d is null when the attribute is not defined.
		Drawable d = values.getDrawable(0);
		values.recycle();
		return d;
	}
	
	public static int getDimensionPixelSize(Context context, int resId, int attributeId) {
		return getDimensionPixelSize(context, resId, attributeId, 0);
	}
	
	public static int getDimensionPixelSize(Context context, int resId, int attributeId, int defaultValue) {
		TypedArray values = context.obtainStyledAttributes(resId, new int[] {
				attributeId
		});
		int size = values.getDimensionPixelSize(0, defaultValue);
		values.recycle();
		return size;
	}
}
