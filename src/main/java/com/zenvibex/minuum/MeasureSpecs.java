package com.zenvibex.minuum;

import android.view.View;
import android.view.View.MeasureSpec;

/**
 * Measure specs of the keyboard's root view.
 */
public class MeasureSpecs {

	/**
	 * The width spec for the keyboard root: never wider than the screen.
	 */
	public static int adjustWidthSpec(View view, int widthMeasureSpec) {
		int screenWidth = DeviceUtils.getScreenWidth(view);
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		int size = MeasureSpec.getSize(widthMeasureSpec);
		if (mode == MeasureSpec.UNSPECIFIED || size > screenWidth) {
			return MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY);
		}
		return widthMeasureSpec;
	}
}
