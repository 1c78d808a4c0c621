/*
 * Draws the shadow wedge linking a pressed key to its zoomed view, a four-sided shape whose lower
 * edge spans the key's width and whose upper edge spans the zoom range. configure stores the key
 * and the zoom bounds, given in primary keyboard view coordinates. onDraw maps them to screen
 * coordinates through that view and back into this view's local coordinates, refreshing both
 * origins first so the mapping matches current on-screen positions.
 */
package com.zenvibex.minuum.ui.feedback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.layout.Button2;
import com.zenvibex.minuum.ui.CoordinateMapper;
import com.zenvibex.minuum.ui.PrimaryKeyboardView;
import com.zenvibex.minuum.ui.theme.ThemeCatalog;

public class ZoomViewShadow2D extends View implements CoordinateMapper {

	private int left;
	private int right;
	private int top;
	private int bottom;
	private Button2 key;

	private ThemeCatalog colors;
	private Path path = new Path();

	MinuumKeyboardService service;

	private int offsetX;
	private int offsetY;

	public ZoomViewShadow2D(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ZoomViewShadow2D(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZoomViewShadow2D(Context context) {
		super(context);
	}

	/**
	 * Nothing is drawn until this has been called with a non-null service and key.
	 */
	void configure(MinuumKeyboardService keyboard, ThemeCatalog colors,
			int left,
			int right,
			int top,
			int bottom,
			Button2 key) {

		this.colors = colors;
		this.service = keyboard;

		this.left = left;
		this.right = right;
		this.top = top;
		this.key = key;
		this.bottom = bottom;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		if(service != null && key != null ) {
			PrimaryKeyboardView keyboardView = service.getInputController().getPrimaryKeyboardView();
			keyboardView.updateOrigin();
			updateOrigin();

			int keyLeftX = toLocalX(keyboardView.toScreenX(key.leftPx));
			int keyRightX = toLocalX(keyboardView.toScreenX(key.rightPx));
			int zoomLeftX = toLocalX(keyboardView.toScreenX(left));
			int zoomRightX = toLocalX(keyboardView.toScreenX(right));
			int zoomTopY = toLocalY(keyboardView.toScreenY(top));
			// The lower edge sits two pixels below the converted bottom.
			int zoomBottomY = toLocalY(keyboardView.toScreenY(bottom)) + 2;
			path.reset();
			path.moveTo(keyLeftX, zoomBottomY);
			path.lineTo(zoomLeftX, zoomTopY);
			path.lineTo(zoomRightX, zoomTopY);
			path.lineTo(keyRightX, zoomBottomY);
			path.lineTo(keyLeftX, zoomBottomY);


			canvas.drawPath(
					path,
					key.isVisible() ? colors.getHighlightShadowPaint() : colors.getPrimaryShadowPaint()
			);
		}
	}

	/**
	 * Reads this view's on-screen location through the input controller; all four conversions
	 * depend on the offsets it stores.
	 */
	@Override
	public final void updateOrigin() {
		int[] o = new int[2];
		service.getInputController().getViewLocation(this, o);
		offsetX = o[0];
		offsetY = o[1];
	}

	/**
	 * For example, with the view at screen x 120, screen x 300 maps to local x 180, and toScreenX
	 * reverses this.
	 */
	@Override
	public final int toLocalX(int screenX) {
		return screenX - offsetX;
	}

	public final int toLocalY(int screenY) {
		return screenY - offsetY;
	}

	@Override
	public final int toScreenX(int localX) {
		return offsetX + localX;
	}

	@Override
	public final int toScreenY(int localY) {
		return offsetY + localY;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

}
