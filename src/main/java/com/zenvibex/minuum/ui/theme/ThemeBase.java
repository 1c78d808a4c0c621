/*
 * Holds a theme's corner sizes, radii arrays and colour palette, and hands out each colour through
 * getters that scale its alpha byte by a shared alpha factor. The Context constructor sizes the
 * corners from dp values through setupSizes, and subclasses then fill the palette fields directly.
 * fillSchemeColors copies newer palette fields into the older fields that many getters read, so it
 * must run after the palette is filled. setAlpha has to come after setupSizes, because setupSizes
 * resets alpha to 1.
 */
package com.zenvibex.minuum.ui.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zenvibex.minuum.ui.ViewUtils;

public abstract class ThemeBase {
	/**
	 * Corner sizes in pixels; setupSizes copies them into the eight-value radii arrays below.
	 */
	float margin;
	float inset;
	float radius;
	
	/**
	 * Each array holds eight floats: an x and a y radius for the top-left, top-right, bottom-right
	 * and bottom-left corners, which is the layout GradientDrawable.setCornerRadii takes.
	 */
	float[] keyBackgroundStates;
	float[] keyHighlightStates;
	float[] keyPressedStates;
	
	float[] panelStates;
	float[] panelHighlightStates;
	float[] panelPressedStates;
	
	/**
	 * Not assigned in this class, so it stays 0 unless a subclass sets it.
	 */
	float dimmedAlpha;
	
	int keyBackgroundColor;
	int backgroundColor;
	int panelColor;
	int keyTextColor;
	int keyHighlightColor;
	int keyPressedColor;
	int keyLabelColor;
	int accentColor;
    int keyPressedLabelColor;
    int popupColor;
    int popupTextColor;
    int popupBorderColor;
    int highlightColor;
    int highlightTextColor;
    int keyMarginX;
    int textColor;
    int spaceColor;
    int deleteColor;
    int toolbarColor;
    /**
     * Allocated with three entries, which SchemeBackground fills by index.
     */
    int[] panelColors = new int[3];
    int separatorColor;
    int iconColor;
    int keyBorderColor;
    int keyFillColor;
    int keyDarkColor;
    int keyLightColor;

    int keyBackgroundDark;
    int keyBackgroundDarker;

    int keyHighlightDark;
    int keyHighlightDarker;

    int panelDark;
    int panelDarker;

    int candidateDark;
    int candidateDarker;

    int candidateColor;
    int candidateTextColor;

    int suggestionColor;
    int suggestionTextColor;

    // The palette read from the theme attributes (AttrColorScheme) or made by the other schemes
    int candidateBackground;
    int candidateRowBackground;
    int primaryKeyboardBackground;
    int bottomBackground;
    int bonusBackground;
    int bonusRowBackground;
    int candidateModeSwitchOverlay;
    int candidateModeSwitchIcon;
    int keyPressedBackgroundColor;
    int keyHighlightBackgroundColor;
    int keyModifierBackgroundColor;
    int keySpacebarColor;
    int keySpacebarPressedColor;
    int shift2DDelBackgroundColor;
    int shift1DDelBackgroundColor;
    int keyModifierPressedBackgroundColor;
    int spacebarVPadding;
    /**
     * Stays null until a subclass assigns it. fillSchemeColors and getRowColors both index it, so
     * it must be non-null, and fillSchemeColors also needs it non-empty.
     */
    int[] fontColors;
    int fontSecondaryColor;
    int fontSpacebarColor;
    int fontCandidateColor;
    int fontCandidateHighlightColor;
    int fontCandidateFadedColor;
    int candidateDividerColor;
    int zoomPrimaryColor;
    int zoomPrimaryColorShadow;
    int zoomHighlightColor;
    int zoomHighlightColorShadow;
    int zoomSecondaryColor;
    int zoomFontColor;
    int zoomFontHighlightColor;
    int bonusSnippetTabColor;
    int bonusSnippetFontColor;
    int bonusSnippetKeyColor;
    int bonusSnippetKeyPressedColor;
    int fingerShadowColor;
    
	/**
	 * A single shared background drawable; getDrawable2 writes the alpha into this same instance.
	 */
	Drawable drawable; 
	
	float alpha;
	
	/**
	 * Computes the default corner sizes, which needs the Context for the dp-to-pixel conversion.
	 */
	public ThemeBase(Context context) {
		initDimensions(context);
	}
	
	/**
	 * Leaves every size, radii array and alpha at zero or null until setupSizes is called; with
	 * alpha 0, every colour getter returns a fully transparent colour.
	 */
	public ThemeBase() {
		
	}
	
	
	// The older scheme getters read these fields: fill them from the palette
	void fillSchemeColors() {
		// Overwrites the older fields with palette values, so anything a subclass put in
		// textColor, spaceColor and the rest before this call is lost.
		textColor = fontCandidateColor;
		separatorColor = candidateDividerColor;
		backgroundColor = bonusBackground;
		panelColor = bonusRowBackground;
		keyTextColor = fontColors[0];
		accentColor = highlightColor;
		highlightTextColor = zoomFontHighlightColor;
		popupTextColor = zoomFontColor;
		popupBorderColor = zoomHighlightColor;
		spaceColor = keySpacebarColor;
		toolbarColor = iconColor;
		deleteColor = iconColor;
		keyBackgroundDark = keyBackgroundColor;
		keyBackgroundDarker = fingerShadowColor;
		keyHighlightDark = keyHighlightBackgroundColor;
		keyHighlightDarker = keyPressedBackgroundColor;
		panelDark = bonusRowBackground;
	}

	// Default button corner radii / insets etc.
	public void initDimensions(Context context) {
		// Margin 0 gives square key backgrounds, 2 dp sets the inset used for highlights, and 4 dp
		// sets the radius used for pressed keys and panel tops.
		setupSizes(0,(int)ViewUtils.dpToPixels(context, 2), (int)ViewUtils.dpToPixels(context, 4));
	}


	public void setupSizes(int margin, int inset, int radius) {
		// Resets the alpha factor to fully opaque, undoing any earlier setAlpha.
		alpha = 1f;
		this.margin = margin;
		this.inset = inset;
		this.radius = radius;
				
		keyBackgroundStates = new float[] { this.getMargin(), this.getMargin(), 
				this.getMargin(), this.getMargin(), this.getMargin(), this.getMargin(),
				this.getMargin(), this.getMargin() };
		
		keyPressedStates = new float[] {this.getRadius(), this.getRadius(), 
				this.getRadius(), this.getRadius(), this.getRadius(), this.getRadius(),
				this.getRadius(), this.getRadius() };
		
		keyHighlightStates = new float[] {this.getInset(), this.getInset(), 
				this.getInset(), this.getInset(), this.getInset(), this.getInset(),
				this.getInset(), this.getInset() };

		// Top-left and top-right get the radius, and bottom-right and bottom-left get the margin.
		panelStates                = new float[] { this.getRadius()  , this.getRadius(), 
				                                   this.getRadius()  , this.getRadius(),
				                                   this.getMargin()  , this.getMargin(), 
				                                   this.getMargin()  , this.getMargin()};
		
		// Rounds every corner with the radius except bottom-right, which gets the margin.
		panelHighlightStates       = new float[] { this.getRadius()  , this.getRadius(), 
				                                   this.getRadius()  , this.getRadius(),
				                                   this.getMargin()  , this.getMargin(), 
				                                   this.getRadius()  , this.getRadius()};
		
		// Rounds every corner with the radius except bottom-left, which gets the margin.
		panelPressedStates       = new float[] { this.getRadius()  , this.getRadius(), 
                                                   this.getRadius()  , this.getRadius(),
                                                   this.getRadius()  , this.getRadius(), 
                                                   this.getMargin()  , this.getMargin()};
	}
	
	public float getMargin() {
		return margin;
	}

	public float getInset() {
		return inset;
	}

	public float getRadius() {
		return radius;
	}


	/**
	 * Returns the arrays themselves, so writing into one changes what every later caller receives.
	 */
	public float[] getKeyBackgroundStates() {
		return keyBackgroundStates;
	}


	public float[] getKeyHighlightStates() {
		return keyHighlightStates;
	}


	public float[] getKeyPressedStates() {
		return keyPressedStates;
	}


	public float[] getPanelStates() {
		return panelStates;
	}


	public float[] getPanelHighlightStates() {
		return panelHighlightStates;
	}


	public float[] getPanelPressedStates() {
		return panelPressedStates;
	}


	/**
	 * Returns the raw float, without the alpha factor that the colour getters apply.
	 */
	public float getDimmedAlpha() {
		return dimmedAlpha;
	}
	
	/**
	 * Every colour getter passes its field through applyAlpha, so the result follows setAlpha
	 * without the palette being refilled.
	 */
	public int getKeyBackgroundColor() {
		return applyAlpha(keyBackgroundColor);
	}

	public int getBackgroundColor() {
		return applyAlpha(backgroundColor);
	}

	public int getPanelColor() {
		return applyAlpha(panelColor);
	}

	public int getKeyTextColor() {
		return applyAlpha(keyTextColor);
	}

	public int getKeyHighlightColor() {
		return applyAlpha(keyHighlightColor);
	}

	public int getKeyPressedColor() {
		return applyAlpha(keyPressedColor);
	}

	public int getKeyLabelColor() {
		return applyAlpha(keyLabelColor);
	}

	public int getAccentColor() {
		return applyAlpha(accentColor);
	}

	public int getKeyPressedLabelColor(){
	    return applyAlpha(keyPressedLabelColor);
	}

    public int getPopupTextColor() {
        return applyAlpha(popupTextColor);
    }
    
    public int getPopupBorderColor() {
    	return applyAlpha(popupBorderColor);
    }

    public int getHighlightColor() {
        return applyAlpha(highlightColor);
    }
    
    public int getHighlightTextColor() {
    	return applyAlpha(highlightTextColor);
    }

	public int getKeyMarginX() {
		return applyAlpha(keyMarginX);
	}

	public int getTextColor() {
		return applyAlpha(textColor);
	}

	public int getSpaceColor() {
		return applyAlpha(spaceColor);
	}

	public int getDeleteColor() {
		return applyAlpha(deleteColor);
	}

	public int getToolbarColor() {
		return applyAlpha(toolbarColor);
	}

	/**
	 * Builds a new array on each call, so callers may write into it without touching the palette.
	 */
	public int[] getPanelColors() {
		int[] colors = new int[panelColors.length];
		for (int i = 0; i < panelColors.length; i++) {
			colors[i] = applyAlpha(panelColors[i]);
		}
		return colors;
	}

	public int getSeparatorColor() {
		return applyAlpha(separatorColor);
	}

	public int getIconColor() {
		return applyAlpha(iconColor);
	}

	/**
	 * Reads the same deleteColor field as getDeleteColor.
	 */
	public int getDeleteIconColor() {
		return applyAlpha(deleteColor);
	}

    public int getKeyBorderColor() {
        return applyAlpha(keyBorderColor);
    }

    public int getKeyFillColor() {
        return applyAlpha(keyFillColor);
    }

    public int getKeyDarkColor() {
        return applyAlpha(keyDarkColor);
    }

    public int getKeyLightColor() {
        return applyAlpha(keyLightColor);
    }

    public int getKeyBackgroundDark() {
        return applyAlpha(keyBackgroundDark);
    }

    public int getKeyBackgroundDarker() {
        return applyAlpha(keyBackgroundDarker);
    }

    public int getKeyHighlightDark() {
        return applyAlpha(keyHighlightDark);
    }

    public int getKeyHighlightDarker() {
        return applyAlpha(keyHighlightDarker);
    }

    public int getPanelDark() {
        return applyAlpha(panelDark);
    }

    public int getPanelDarker() {
        return applyAlpha(panelDarker);
    }

    public int getCandidateDark() {
        return applyAlpha(candidateDark);
    }

    public int getCandidateDarker() {
        return applyAlpha(candidateDarker);
    }

    public int getCandidateTextColor() {
        return applyAlpha(candidateTextColor);
    }

    public int getSuggestionColor() {
        return applyAlpha(suggestionColor);
    }

    public int getSuggestionTextColor() {
        return applyAlpha(suggestionTextColor);
    }

    /**
     * These read the palette fields directly, so they do not depend on fillSchemeColors having
     * run.
     */
    public int getExtrasBackgroundColor() {
        return applyAlpha(bonusBackground);
    }

    public int getBottomRowColor() {
        return applyAlpha(bottomBackground);
    }

    public int getKeyboardColor() {
        return applyAlpha(primaryKeyboardBackground);
    }

    public int getOverlayColor() {
        return applyAlpha(candidateModeSwitchOverlay);
    }

    public int getHintTextColor() {
        return applyAlpha(zoomFontColor);
    }

    public int getSelectedTextColor() {
        return applyAlpha(zoomFontHighlightColor);
    }

    public int getBarColor() {
        return applyAlpha(bonusSnippetTabColor);
    }

    public int getDimColor() {
        return applyAlpha(fontCandidateFadedColor);
    }

    public int getSelectedColor() {
        return applyAlpha(fontCandidateHighlightColor);
    }

    /**
     * Copies fontColors with alpha applied, one entry per row colour; it fails if fontColors was
     * never assigned.
     */
    public int[] getRowColors() {
        int[] colors = new int[fontColors.length];
        for (int i = 0; i < fontColors.length; i++) {
            colors[i] = applyAlpha(fontColors[i]);
        }
        return colors;
    }

    public int getLabelColor() {
        return applyAlpha(fontSecondaryColor);
    }

    public int getSelectedIconColor() {
        return applyAlpha(zoomFontHighlightColor);
    }

    /**
     * Sets alpha on the shared drawable itself: a factor of 0.5 gives (int)127.5 = 127. A null
     * drawable is returned as is.
     */
    public Drawable getDrawable2() {
    	if (drawable != null) {
    		drawable.setAlpha((int)(255 * alpha));
    	}
		return drawable;
	}
	
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}
	
	/**
	 * Scales only the alpha byte: for 0xFF112233 with factor 0.5, 255 * 0.5 = 127.5 truncates to
	 * 127, giving 0x7F112233. The & 0xFF after the shift removes the sign bits that >> copies in
	 * from a negative colour.
	 */
	int applyAlpha(int x) {
		return ((int)(((x & 0xFF000000) >> 24 & 0xFF) * alpha)) << 24 | (x & 0x00FFFFFF);
	}

	/**
	 * Returns the same value as getInset.
	 */
	public float getInsetSize() {
		return inset;
	}
}
