/*
 * Inflates the given layout as the popup's content, preloads two background drawables, and sizes
 * the window to fit that content. It also maps between screen and popup-local coordinates using an
 * offset stored with setOffset. OptionPopupView calls setOffset with the screen position it shows
 * at, so toLocalX/Y and toScreenX/Y stay in line with where the window sits. updateOrigin does
 * nothing here, because the offset only changes when setOffset is called.
 */
package com.zenvibex.minuum.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.ui.theme.ThemeCatalog;
import com.zenvibex.minuumfree.R;

public abstract class BasePopupView extends PopupWindow implements CoordinateMapper {

	protected Drawable partialBackground;
	protected Drawable bottomBackground;
	protected final Handler handler;
	public final MinuumKeyboardService service;
	private int offsetX;
	private int offsetY;
	ThemeCatalog theme;

	protected BasePopupView(Context context, MinuumKeyboardService service, ThemeCatalog theme, int layoutId) {
		// The service is the popup's own context, while the inflater below uses the separate
		// context argument.
		super(service);
		this.service = service;
		this.theme = theme;
		handler = new Handler();


		loadBackgrounds(service);

		// Wrap-content on both axes lets the window follow the content's size rather than a fixed
		// one.
		setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		LayoutInflater inflater = LayoutInflater.from(context);
		setContentView(inflater.inflate(layoutId, null));

		ViewUtils.setTransparentBackground(this);

		// Make sure popup doesn't render outside of window bounds.
		setClippingEnabled(true);
	}

	public ThemeCatalog getTheme() {
		return theme;
	}

	private void loadBackgrounds(Context context) {
		Resources resources = context.getResources();
		bottomBackground = resources.getDrawable(R.drawable.popupview_background_min_sharp_bottom);
		partialBackground = resources.getDrawable(R.drawable.popupview_background_min_partial);
	}

	protected final InputController getKeyboard() {
		return service.getInputController();
	}

	/**
	 * Before the first layout pass the content width is still 0, so this reads false until the
	 * view has been laid out.
	 */
	public boolean isLaidOut() {
		return getContentView().getWidth() > 0;
	}

	/**
	 * Keeps the current size unless forceLayout is set or either dimension is 0. In that case it
	 * measures with spec 0 (unspecified mode, size 0), so the view reports its natural wrap size,
	 * and copies that size to the window.
	 */
	protected final void resizeToContent(boolean forceLayout) {
		View contentView = getContentView();
		int newWidth = contentView.getWidth();
		int newHeight = contentView.getHeight();
		if (forceLayout || newWidth == 0 || newHeight == 0) {
			contentView.measure(0, 0);
			newWidth = contentView.getMeasuredWidth();
			newHeight = contentView.getMeasuredHeight();
		}
		super.setWidth(newWidth);
		super.setHeight(newHeight);
	}

	/**
	 * Stores the popup's top-left in screen pixels; toLocal subtracts it and toScreen adds it, so
	 * with offset (100, 40) screen point (130, 50) is local (30, 10).
	 */
	public final void setOffset(int xOffset, int yOffset) {
		offsetX = xOffset;
		offsetY = yOffset;
	}

	/**
	 * Does nothing: the mapping only changes through setOffset.
	 */
	@Override
	public final void updateOrigin() {
	}


	@Override
	public final int toLocalX(int screenX) {
		return screenX - offsetX;
	}

	public final int toLocalY(int screenY) {
		return screenY - offsetY;
	}

	@Override
	public final int toScreenX(int localX) {
		return localX + offsetX;
	}

	@Override
	public final int toScreenY(int localY) {
		return localY + offsetY;
	}
}
