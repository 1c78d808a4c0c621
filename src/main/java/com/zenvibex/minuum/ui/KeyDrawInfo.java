/*
 * Per-key drawing state: the glyph, its display label, paint, bounds and text anchor point.
 * KeyLayoutCache fills it in and KeyHighlightRenderer reads it.
 */
package com.zenvibex.minuum.ui;

import android.graphics.Paint;
import android.graphics.Rect;

import com.zenvibex.minuum.layout.Glyph;

class KeyDrawInfo {

	final KeyHighlightRenderer owner;

	int centerX;
	int baseY;
	String label;
	Glyph key;
	Paint paint;
	Rect bounds;

	KeyDrawInfo(KeyHighlightRenderer owner, Glyph key) {
		this.owner = owner;
		this.key = key;
		bounds = new Rect();
	}
}
