/*
 * Caches draw info for the first two rows of a Keyboard2's one-dimensional layout and recomputes
 * only what changed. updateKeys is the entry point. A different keyboard object rebuilds every
 * KeyDrawInfo and then applies case and size; a change of case or size alone redoes just that
 * step. Layout splits the width between horizontal paddings into equal slots and places each label
 * in one of three vertical bands. findKeyIndex maps an x coordinate back to a top-row slot.
 */
package com.zenvibex.minuum.ui;

import android.graphics.Paint;
import android.graphics.Rect;

import com.zenvibex.minuum.layout.Glyph;
import com.zenvibex.minuum.layout.GlyphRow;
import com.zenvibex.minuum.layout.Keyboard2;
import com.zenvibex.minuum.service.LocaleSettings;

class KeyLayoutCache {

	int viewWidth;
	int viewHeight;
	boolean uppercase;
	int keyCount;
	Keyboard2 keyboardLayout;

	Rect[] keyRects;
	KeyDrawInfo[] topKeys;
	KeyDrawInfo[] bottomKeys;

	final KeyHighlightRenderer owner;

	/**
	 * Empty arrays let draw and findKeyIndex run before the first updateKeys, seeing zero keys.
	 */
	KeyLayoutCache(KeyHighlightRenderer owner) {
		this.owner = owner;
		topKeys = new KeyDrawInfo[0];
		bottomKeys = new KeyDrawInfo[0];
		keyRects = new Rect[0];
	}

	void updateKeys(Keyboard2 keyboard, int width, int height, boolean uppercase) {
		// Compares by identity, so an equal but distinct keyboard object still rebuilds; the
		// layout must have at least two rows.
		if (keyboardLayout != keyboard) {
			keyboardLayout = keyboard;
			GlyphRow[] rows = keyboard.getKeyboard1D().getRows();
			KeyDrawInfo[][] allKeys = new KeyDrawInfo[rows.length][];
			for (int i = 0; i < rows.length; i++) {
				Glyph[] currentRow = rows[i].getGlyphs();

				allKeys[i] = new KeyDrawInfo[currentRow.length];
				for (int j = 0; j < currentRow.length; j++) {
					allKeys[i][j] = new KeyDrawInfo(owner, currentRow[j]);
				}
			}
			topKeys = allKeys[0];
			bottomKeys = allKeys[1];
			keyRects = new Rect[topKeys.length];

			// Holds the shorter of the two row lengths.
			keyCount = Math.min(rows[0].getGlyphs().length, rows[1].getGlyphs().length);
			setUppercase(uppercase);
			setSize(width, height);
		} else {
			if (this.uppercase != uppercase) {
				setUppercase(uppercase);
			}
			if (viewWidth != width || viewHeight != height) {
				setSize(width, height);
			}
		}
	}

	/**
	 * Does nothing until both scales are set, which is the case during the renderer's constructor.
	 */
	void updatePaints() {
		if (owner.primaryScale != null && owner.secondaryScale != null) {
			layoutKeys(topKeys, owner.primaryScale, owner.largeTextSize);
			layoutKeys(bottomKeys, owner.secondaryScale, owner.largeTextSize);
		}
	}

	void setSize(int width, int height) {
		if (owner.primaryScale != null && owner.secondaryScale != null) {
			viewWidth = width;
			viewHeight = height;
			layoutKeys(topKeys, owner.primaryScale, owner.largeTextSize);
			layoutKeys(bottomKeys, owner.secondaryScale, owner.smallTextSize);
		}
	}

	void setUppercase(boolean uppercase) {
		this.uppercase = uppercase;
		applyCase(topKeys, uppercase);
		applyCase(bottomKeys, uppercase);
	}

	void applyCase(KeyDrawInfo[] keys, boolean uppercase) {
		for (int i = 0; i < keys.length; i++) {
			KeyDrawInfo info = keys[i];
			if (info != null) {
				info.label = info.key.getLabel();
				if (uppercase && info.label != null) {
					// Uppercases with the locale from LocaleSettings, so case mapping follows that
					// locale's rules.
					info.label = info.label.toUpperCase(LocaleSettings.instance.getLocale());
				}
			}
		}
	}

	void layoutKeys(KeyDrawInfo[] keys, KeySizing sizing, int limitSize) {
		int hPad;
		int width;
		int vPad;
		int colorIndex = 0;
		int i;
		int size;
		Paint base = new Paint();
		base.setAntiAlias(true);
		base.setTypeface(owner.typeface);
		base.setTextSize(20f);
		base.setAlpha(255);
		base.setTextAlign(Paint.Align.CENTER);
		// With viewWidth 1000 and padding 0.05, hPad is 50 and width 900; for 10 keys key 0 spans
		// 50..140 and centerX is 900*1/20+50 = 95.
		hPad = (int) (viewWidth * sizing.horizontalPadding);
		width = viewWidth - 2 * hPad;
		vPad = (int) (viewHeight * sizing.verticalOffset);
		for (i = 0; i < keys.length; i++) {
			KeyDrawInfo info = keys[i];
			// A glyph with an index sets the colour band; otherwise the band continues cycling 0,
			// 1, 2 from the previous key.
			if (info.key != null && info.key.index != -1) {
				colorIndex = info.key.index;
			}
			Rect bounds = info.bounds;
			bounds.left = hPad + (width * i / keys.length);
			bounds.right = hPad + (width * (i + 1) / keys.length);
			bounds.top = 0;
			bounds.bottom = viewHeight;
			info.paint = new Paint();
			info.paint.set(base);
			if (!sizing.useKeyColors) {
				info.paint.setColor(owner.defaultColor);
			} else {
				info.paint.setColor(owner.keyColors[colorIndex]);
			}
			// Text size is textScale times the slot width, capped at limitSize.
			size = (int) ((sizing.textScale * width) / keys.length);
			if (size > limitSize) {
				size = limitSize;
			}
			info.paint.setTextSize(size);
			info.centerX = ((width * (i * 2 + 1)) / (keys.length * 2)) + hPad;
			// colorIndex - 1 gives bands -1, 0 and +1 around vPad; with height 200, rowSpacing 0.1
			// and vPad 100, bands 0, 1 and 2 put baseY at 80, 100 and 120.
			info.baseY = (int) (vPad + (viewHeight * sizing.rowSpacing * (colorIndex - 1)));
			colorIndex++;
			colorIndex %= 3;
		}
	}

	/**
	 * Linear scan for the first key whose right edge lies beyond x, so x inside the left padding
	 * still maps to key 0.
	 */
	int findKeyIndex(int x) {
		for (int i = 0; i < topKeys.length; i++) {
			if (x < topKeys[i].bounds.right) {
				return i;
			}
		}
		return -1;
	}
}
