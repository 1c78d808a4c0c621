/*
 * Adds nothing to its superclass; constructing it only runs that constructor.
 */
package com.zenvibex.minuum.ui.theme;

import android.content.Context;

public class RandomBackground extends AttrColorScheme{

	public RandomBackground(Context context) {
		super(context);
	}
}
