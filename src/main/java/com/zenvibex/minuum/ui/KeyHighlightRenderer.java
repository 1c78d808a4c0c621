/*
 * Draws the one-dimensional keyboard strip: two rows of key labels, translucent highlights under
 * pressed keys with fading neighbours, and a funnel-shaped zoom selection overlay. Each draw first
 * brings the KeyLayoutCache up to date with the primary view's size and caps state. It then paints
 * the bottom labels (only when enabled), the highlights, the zoom overlay and finally the top
 * labels, so the top row sits over the overlays. applyTheme reloads colours and rebuilds paints,
 * and each touch or lifecycle callback invalidates the primary keyboard view so a redraw follows.
 */
package com.zenvibex.minuum.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.layout.Keyboard2;
import com.zenvibex.minuum.touch.Phase;
import com.zenvibex.minuum.touch.Pointer;
import com.zenvibex.minuum.ui.feedback.ZoomViewInfo;
import com.zenvibex.minuum.ui.theme.ThemeBase;
import com.zenvibex.minuum.ui.theme.ThemeCatalog;
import com.zenvibex.minuumfree.R;

public abstract class KeyHighlightRenderer extends BaseKeyRenderer {
	ThemeCatalog colorTheme;
	int[] keyColors;
	int defaultColor;

	/**
	 * Created in the field initializer, so it exists before the constructor body calls applyTheme.
	 */
	private KeyLayoutCache keyLayout = new KeyLayoutCache(this);
	private Drawable emojiIcon;

	KeySizing primaryScale;
	KeySizing secondaryScale;

	Typeface typeface;
	int largeTextSize;
	int smallTextSize;

	@Override
	public void setService(MinuumKeyboardService service) {
		super.setService(service);
	}

	protected KeyHighlightRenderer(Context context, ThemeCatalog theme, KeySizing primaryScale, KeySizing secondaryScale) {
		colorTheme = theme;
		// The icon must be loaded before applyTheme, which tints it. Because applyTheme runs
		// before the scales are assigned, the cache's null check skips paint layout, which then
		// first happens in setSize.
		emojiIcon = context.getResources().getDrawable(AppSettings.isBonusPanelShortcut() ? R.drawable.icon_star : R.drawable.icon_smiley);
		applyTheme();

		typeface = theme.getLightTypeface();
		this.primaryScale = primaryScale;
		this.secondaryScale = secondaryScale;

		// Converts density-independent sizes to pixels, e.g. at density 2.0 these give 42px and
		// 26px; they cap the text size of the top and bottom rows.
		largeTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 21.0f, context.getResources().getDisplayMetrics());
		smallTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13.0f, context.getResources().getDisplayMetrics());

	}

	@Override
	public void reset() {
		super.reset();
		service.getInputController().getPrimaryKeyboardView().invalidate();
	}

	@Override
	public void onKeyDown(Pointer touchPoint) {
		super.onKeyDown(touchPoint);
		service.getInputController().getPrimaryKeyboardView().invalidate();
	}

	@Override
	public void onShow() {
		super.onShow();
		service.getInputController().getPrimaryKeyboardView().invalidate();
	}

	@Override
	public void onKeyUp(Pointer touchPoint) {
		super.onKeyUp(touchPoint);
		service.getInputController().getPrimaryKeyboardView().invalidate();
	}

	@Override
	public void applyTheme() {
		ThemeBase baseTheme = colorTheme.getTheme();
		keyColors = baseTheme.getRowColors();
		defaultColor = baseTheme.getLabelColor();
		// SRC_IN recolours only the icon's opaque pixels, giving it the label colour.
		emojiIcon.setColorFilter(colorTheme.getTheme().getLabelColor(), PorterDuff.Mode.SRC_IN);
		// Paints are rebuilt so the new row and label colours reach every key.
		keyLayout.updatePaints();
	}

	@Override
	public void draw(Keyboard2 keyboard2, Canvas canvas) {
		updateLayout(keyboard2);
		if (enabled) {
			// The bottom row is skipped when disabled; the top row is always drawn, and last.
			drawKeyLabels(canvas, keyLayout.bottomKeys);
		}
		drawPressedKeys(canvas);
		drawZoomSelection(canvas);
		drawKeyLabels(canvas, keyLayout.topKeys);
	}

	public void drawPressedKeys(Canvas canvas) {
		float alpha = 255;
		// Highlighting stops at the first pointer in the ZOOM_SELECTION phase, so pointers after
		// it get none; alpha stays 255 for all.
		for (Pointer touchPoint : service.getInputController().getTouchValues()) {
			if (touchPoint.getPhase() == Phase.ZOOM_SELECTION) {
				break;
			}
			drawKeyHighlight(canvas, touchPoint, (int) alpha);
		}
	}

	public void drawZoomSelection(Canvas canvas) {
		ZoomViewInfo zvi = service.getInputController().getPrimaryKeyboardView().getZoomViewInfo1D();
		if (zvi != null && zvi.isActive()) {
			// Zoom indices are clamped into the top row's index range before indexing topKeys.
			int startIndex = clampIndex(zvi.getStartIndex(), 0, keyLayout.topKeys.length - 1);
			int endIndex = clampIndex(zvi.getEndIndex(), 0, keyLayout.topKeys.length - 1);
			int selectedIndex = clampIndex(zvi.getSelectedIndex(), 0, keyLayout.topKeys.length - 1);

			Rect paddedRect = new Rect();

			paddedRect.left = keyLayout.topKeys[startIndex].bounds.left;
			paddedRect.right = keyLayout.topKeys[endIndex].bounds.right;

			paddedRect.top = keyLayout.topKeys[startIndex].bounds.top;
			paddedRect.bottom = keyLayout.topKeys[startIndex].bounds.bottom;
			// Moves the top edge down by zoomTopFraction of the key height; with a 100px-high key
			// and fraction 0.5 the rectangle covers the lower 50px.
			paddedRect.top += (paddedRect.bottom - paddedRect.top) * primaryScale.zoomTopFraction;

			canvas.drawRect(paddedRect, colorTheme.getZoomRangePaint());

			// Joins the rectangle's top edge to the zoom range's x span at y 0, forming a funnel
			// up to the view's top edge.
			Path topPath = new Path();
			topPath.reset();
			topPath.moveTo(paddedRect.left, paddedRect.top);
			topPath.lineTo(zvi.getRangeLeftX(), 0);
			topPath.lineTo(zvi.getRangeRightX(), 0);
			topPath.lineTo(paddedRect.right, paddedRect.top);
			topPath.lineTo(paddedRect.left, paddedRect.top);
			canvas.drawPath(topPath, colorTheme.getZoomRangePaint());

			//Center rectangle
			Rect centerRect = new Rect(paddedRect);
			centerRect.left = keyLayout.topKeys[selectedIndex].bounds.left;
			centerRect.right = keyLayout.topKeys[selectedIndex].bounds.right;

			canvas.drawRect(centerRect, colorTheme.getZoomSelectionPaint());

			Path centerPath = new Path();
			centerPath.reset();
			centerPath.moveTo(centerRect.left, centerRect.top);
			centerPath.lineTo(zvi.getSelectedLeftX(), 0);
			centerPath.lineTo(zvi.getSelectedRightX(), 0);
			centerPath.lineTo(centerRect.right, centerRect.top);
			centerPath.lineTo(centerRect.left, centerRect.top);
			canvas.drawPath(centerPath, colorTheme.getZoomSelectionPaint());
		}
	}

	/**
	 * Returns index limited to min..max, e.g. (12, 0, 9) gives 9 and (-3, 0, 9) gives 0.
	 */
	private int clampIndex(int index, int min, int max) {
		int result;
		if (index < min) {
			result = min;
		} else if (index > max) {
			result = max;
		} else {
			result = index;
		}
		return result;
	}

	public void drawKeyHighlight(Canvas canvas, Pointer touchPoint, int alpha) {
		Paint highlightPaint = colorTheme.getKeyHighlightPaint();
		Point p = touchPoint.getPosition();
		int totalKeyCount = keyLayout.topKeys.length;

		// Is -1 when x is at or past the last key's right edge, in which case nothing is drawn.
		int pressedKeyIndex = keyLayout.findKeyIndex(p.x);

		if (pressedKeyIndex != -1) {
			// The pressed key gets 12% of alpha (255 gives 30), direct neighbours 8% (20) and keys
			// two away 4% (10).
			highlightPaint.setAlpha((int) (alpha * 0.12));
			canvas.drawRect(keyLayout.topKeys[pressedKeyIndex].bounds, highlightPaint);

			// Neighbour highlights appear only on rows of 15 or more keys; each bounds check keeps
			// the neighbour index within the row.
			if(totalKeyCount >= 15) {
				int neighborIndex = pressedKeyIndex - 2;
				if(pressedKeyIndex > 1) {
					highlightPaint.setAlpha((int) (alpha * 0.04));
					canvas.drawRect(keyLayout.topKeys[neighborIndex].bounds, highlightPaint);
				}
				neighborIndex = pressedKeyIndex - 1;
				if(pressedKeyIndex > 0) {
					highlightPaint.setAlpha((int) (alpha * 0.08));
					canvas.drawRect(keyLayout.topKeys[neighborIndex].bounds, highlightPaint);
				}
				neighborIndex = pressedKeyIndex + 1;
				if(pressedKeyIndex < keyLayout.topKeys.length - 1) {
					highlightPaint.setAlpha((int) (alpha * 0.08));
					canvas.drawRect(keyLayout.topKeys[neighborIndex].bounds, highlightPaint);
				}
				neighborIndex = pressedKeyIndex + 2;
				if(pressedKeyIndex < keyLayout.topKeys.length - 2) {
					highlightPaint.setAlpha((int) (alpha * 0.04));
					canvas.drawRect(keyLayout.topKeys[neighborIndex].bounds, highlightPaint);
				}
			}
		}
	}

	protected void drawKeyLabels(Canvas canvas, KeyDrawInfo[] keyDrawInfo) {
		for (int i = 0; i < keyDrawInfo.length; i++) {
			KeyDrawInfo di = keyDrawInfo[i];
			// A glyph tagged "emoji" draws the emoji icon instead of text. The icon is a square
			// whose side is the larger side of ":)" measured in this key's paint, centred on the
			// key's anchor.
			if (di.key.getTag() != null && di.key.getTag().equals("emoji")) {
				Rect boundsRect = new Rect();
				int baseSize = 0;
				String emoji = ":)";

				di.paint.getTextBounds(emoji, 0, emoji.length(), boundsRect);

				baseSize = Math.max(boundsRect.width(), boundsRect.height());
				Rect emojiRect = new Rect(
						di.centerX - baseSize / 2,
						di.baseY - baseSize / 2,
						di.centerX + baseSize / 2,
						di.baseY + baseSize / 2);

				emojiIcon.setBounds(emojiRect);
				emojiIcon.draw(canvas);
			} else {
				// ascent is negative, so this moves the baseline down by half the ascent and
				// roughly centres the text on baseY; an ascent of -20 puts the baseline at baseY +
				// 10.
				canvas.drawText(di.label, di.centerX, di.baseY - (di.paint.ascent() / 2), di.paint);
			}
		}
	}

	/**
	 * Runs on every draw, but the cache only recomputes when the keyboard, case or view size
	 * differ from last time.
	 */
	void updateLayout(Keyboard2 keyboard) {
		PrimaryKeyboardView keyboardView = service.getInputController().getPrimaryKeyboardView();
		int width = keyboardView.getWidth();
		int height = keyboardView.getHeight();
		boolean uppercase = service.getInputController().getCapsState().isCapitalizing();
		keyLayout.updateKeys(keyboard, width, height, uppercase);
	}

	@Override
	public int getRows() {
		// Returns the horizontal padding in pixels, e.g. 0.05 of a 1000px view gives 50.
		return (int) (primaryScale.horizontalPadding * keyLayout.viewWidth);
	}
}
