package com.zenvibex.minuum.ui;

/**
 * Sizes of one row of 1D key labels, as fractions of the keyboard view (used by KeyLayoutCache and KeyHighlightRenderer).
 */
class KeySizing {
	// Side margin, as a fraction of the view width
	final float horizontalPadding;
	// Label baseline, as a fraction of the view height
	final float verticalOffset;
	// Text size relative to the width of one key
	final float textScale;
	// Top of the zoom range highlight, as a fraction of the key height
	final float zoomTopFraction;
	// Whether labels take the row colours (true) or the default key colour (false)
	final boolean useKeyColors;
	// Vertical stagger of the labels per row colour, as a fraction of the view height
	final float rowSpacing;

	KeySizing(float padding, float vPadding, float sizeRatio, float highlightBorderWidth, boolean scaleHighlight, float translationRatio) {
		this.horizontalPadding = padding;
		this.verticalOffset = vPadding;
		this.textScale = sizeRatio;
		this.zoomTopFraction = highlightBorderWidth;
		this.useKeyColors = scaleHighlight;
		this.rowSpacing = translationRatio;
	}
}
