/*
 * Builds a theme by reading its sizes, colors and overall background drawable from theme
 * attributes. Each lookup goes through AttributeReader with the theme resource id that AppSettings
 * returns at that moment, so the values come from whichever theme the settings select when the
 * object is built. Sizes are set first, then the color fields, and fillSchemeColors runs only
 * after every field here has been assigned.
 */
package com.zenvibex.minuum.ui.theme;

import android.content.Context;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuumfree.R;
import com.zenvibex.patch.AttributeReader;

public class AttrColorScheme extends ThemeBase {

	Context context;

	public AttrColorScheme(Context context)
	{
		// Must be assigned before any lookup, since getColor and getDimension read this field.
		this.context = context;
		// Three corner radii in pixels: none, light and heavy.
		setupSizes(getDimension(R.attr.no_corner_radius), getDimension(R.attr.light_radius), getDimension(R.attr.heavy_radius));

		candidateBackground = getColor(R.attr.candidate_bg);
		candidateRowBackground = getColor(R.attr.candidate_row_bg);
		primaryKeyboardBackground = getColor(R.attr.primary_keyboard_bg);
		bottomBackground = getColor(R.attr.bottom_bg);
		bonusBackground = getColor(R.attr.bonus_bg);
		bonusRowBackground = getColor(R.attr.bonus_row_bg);
		candidateModeSwitchOverlay = getColor(R.attr.candidate_modeswitch_overlay);
		candidateModeSwitchIcon = getColor(R.attr.candidate_modeswitch_icon);

		keyBackgroundColor = getColor(R.attr.key_bg_color);
		keyPressedBackgroundColor = getColor(R.attr.key_pressed_bg_color);
		keyHighlightBackgroundColor = getColor(R.attr.key_highlight_bg_color);
		keyModifierBackgroundColor = getColor(R.attr.key_modifier_bg_color);
		keySpacebarColor = getColor(R.attr.key_spacebar_color);
		keySpacebarPressedColor = getColor(R.attr.key_spacebar_pressed_color);
		shift2DDelBackgroundColor = getColor(R.attr.key_2D_shift_del_bg_color);
		shift1DDelBackgroundColor = getColor(R.attr.key_1D_shift_del_bg_color);
		keyModifierPressedBackgroundColor = getColor(R.attr.key_modifier_pressed_bg_color);
		spacebarVPadding = getDimension(R.attr.spacebar_vpadding);

		highlightColor = getColor(R.attr.highlight_color);
		iconColor = getColor(R.attr.icon_color);
		// Three font colors, in the order top, middle and bottom, read from separate attributes.
		fontColors = new int[] {
				getColor(R.attr.font_top_color),
				getColor(R.attr.font_middle_color),
				getColor(R.attr.font_bottom_color) };

		fontSecondaryColor = getColor(R.attr.font_secondary_color);
		fontSpacebarColor = getColor(R.attr.font_spacebar_color);
		fontCandidateColor = getColor(R.attr.font_candidate_color);
		fontCandidateHighlightColor = getColor(R.attr.font_candidate_highlight_color);
		fontCandidateFadedColor = getColor(R.attr.font_candidate_faded_color);
		candidateDividerColor = getColor(R.attr.candidate_divider_color);

		zoomPrimaryColor = getColor(R.attr.zoomview_primary_color);
		zoomPrimaryColorShadow = getColor(R.attr.zoomview_primary_color_shadow);
		zoomHighlightColor = getColor(R.attr.zoomview_highlight_color);
		zoomHighlightColorShadow = getColor(R.attr.zoomview_highlight_color_shadow);
		zoomSecondaryColor = getColor(R.attr.zoomview_secondary_color);
		zoomFontColor = getColor(R.attr.zoomview_font_color);
		zoomFontHighlightColor = getColor(R.attr.zoomview_font_highlight_color);

		bonusSnippetTabColor = getColor(R.attr.bonus_snippet_tab_color);
		bonusSnippetFontColor = getColor(R.attr.bonus_snippet_font_color);
		bonusSnippetKeyColor = getColor(R.attr.bonus_snippet_key_color);
		bonusSnippetKeyPressedColor = getColor(R.attr.bonus_snippet_key_pressed_color);
		fingerShadowColor = getColor(R.attr.finger_shadow_color);
		// Called after the last color assignment, so it sees the values read above.
		fillSchemeColors();

		// The overall keyboard background is read as a drawable, not as a color.
		drawable = AttributeReader.getDrawable(
				this.context,
				AppSettings.getThemeResId(),
				R.attr.keyboard_overall_bg);
	}

	/**
	 * Asks AppSettings for the theme id on every call instead of caching it.
	 */
	private int getColor(int attr)
	{
		return AttributeReader.getColor(context, AppSettings.getThemeResId(), attr);
	}

	/**
	 * Dimension lookup in pixels, using the same theme id.
	 */
	private int getDimension(int attr)
	{
		return AttributeReader.getDimensionPixelSize(context, AppSettings.getThemeResId(), attr);
	}
}
