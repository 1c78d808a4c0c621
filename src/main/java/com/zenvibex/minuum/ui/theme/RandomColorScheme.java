/*
 * Builds a theme of random muted colors, seeded with the current time so each construction gives a
 * different palette. A few fields reuse a color already drawn instead of drawing a new one, and
 * fillSchemeColors runs after all assignments.
 */
package com.zenvibex.minuum.ui.theme;

import android.content.Context;
import android.graphics.Color;

import java.util.Random;

public class RandomColorScheme extends ThemeBase {
	Random random = new Random(System.currentTimeMillis());

	public RandomColorScheme(Context context) {
		super(context);
		candidateBackground = randomColor();
		primaryKeyboardBackground = randomColor();
		// The bottom background, the two shift/delete key colors and all three font colors copy a
		// color drawn earlier.
		bottomBackground = primaryKeyboardBackground;
		bonusBackground = randomColor();
		candidateModeSwitchOverlay = randomColor();
		candidateModeSwitchIcon = randomColor();
		keyBackgroundColor = randomColor();
		keyPressedBackgroundColor = randomColor();
		keyHighlightBackgroundColor = randomColor();
		keyModifierBackgroundColor = randomColor();
		shift2DDelBackgroundColor = keyModifierBackgroundColor;
		shift1DDelBackgroundColor = keyModifierBackgroundColor;
		keyModifierPressedBackgroundColor = randomColor();
		highlightColor = randomColor();
		iconColor = randomColor();
		fontColors = new int[] { iconColor, iconColor, iconColor };
		fontSecondaryColor = randomColor();
		fontSpacebarColor = randomColor();
		fontCandidateColor = randomColor();
		fontCandidateHighlightColor = randomColor();
		fontCandidateFadedColor = randomColor();
		candidateDividerColor = randomColor();

		zoomPrimaryColor = randomColor();
		zoomPrimaryColorShadow = randomColor();
		zoomHighlightColor = randomColor();
		zoomHighlightColorShadow = randomColor();
		zoomSecondaryColor = randomColor();
		zoomFontColor = randomColor();
		zoomFontHighlightColor = randomColor();

		bonusSnippetTabColor = randomColor();
		bonusSnippetFontColor = randomColor();
		bonusSnippetKeyColor = randomColor();
		bonusSnippetKeyPressedColor = randomColor();

		fingerShadowColor = randomColor();
		fillSchemeColors();

	}

	/**
	 * Hue spans 0 to 360, saturation 0.3 to below 0.4, and value 0.5 to below 0.83. For example,
	 * three draws of 0.5 give hue 180, saturation 0.35 and value 0.665.
	 */
	public int randomColor() {
		return Color.HSVToColor(new float[] { 0 + random.nextFloat() * 360,
				0.3f + random.nextFloat() * 0.1f,
				0.5f + random.nextFloat() * 0.33f });
	}
}
