/*
 * Positions the keyboard and computes the screen area it claims. updateInsets reads the layout
 * mode, sets side padding and a vertical offset, resizes the bottom extension, then fills an
 * Insets object that copyInsetsTo hands to the service. The drag setters clamp offsets, save them
 * per orientation and reapply them, and snapToEdges ends a drag. A yOffset of Integer.MIN_VALUE
 * marks the default, unraised height.
 */
package com.zenvibex.minuum.ui;

import android.graphics.Rect;
import android.graphics.Region;
import android.inputmethodservice.InputMethodService;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.DeviceUtils;
import com.zenvibex.minuum.input.InputController;

/**
 * A controller used to position and resize the keyboard and handle keyboard insets for the
 * floating and compact layouts.
 */
public class KeyboardPositionController {

	InputController settings;

	MinuumKeyboardView keyboardView;

	private InputMethodService.Insets insets = null;

	private boolean shown = false;
	/**
	 * While pinned, updateInsets leaves visibleTopInsets at its previous value in default-height
	 * mode.
	 */
	private boolean pinned = false;

	/**
	 * The vertical offset of the keyboard (Integer.MIN_VALUE while the default height is used), and
	 * the left and right horizontal offsets that are applied to the keyboard view as side padding.
	 */
	private int yOffset = Integer.MIN_VALUE;
	private int xOffset = 0;
	private int widthOffset = 0;

	public KeyboardPositionController(InputController settings, MinuumKeyboardView keyboardView) {
		this.keyboardView = keyboardView;
		this.settings = settings;
		insets = new InputMethodService.Insets();
	}

	/**
	 * Copies the values calculated in handling the input method insets to another Insets object.
	 * @param destination - the Insets object to copy the insets to
	 */
	public void copyInsetsTo(InputMethodService.Insets destination) {
		destination.contentTopInsets = this.insets.contentTopInsets;
		destination.touchableInsets = this.insets.touchableInsets;
		// A new Region is copied in so the destination never shares this controller's region.
		destination.touchableRegion.set(new Region(this.insets.touchableRegion));
		destination.visibleTopInsets = this.insets.visibleTopInsets;
	}

	/**
	 * Sizes the bottom extension under a raised keyboard and returns where visible content starts.
	 * A 1920 px display with a 72 px status bar and yOffset 1200 gives 1848 - 1200 = 648 px; at
	 * default height the extension is 0.
	 */
	private int updateBottomExtension() {

		Rect r = new Rect();
		keyboardView.getWindowVisibleDisplayFrame(r);
		final int statusBarHeight = r.top;

		int height = keyboardView.getResources().getDisplayMetrics().heightPixels - statusBarHeight;

		final View container = keyboardView.getKeyboardContainer();

		int[] xy = new int[2];
		container.getLocationInWindow(xy);
		int visibleTopY = shown ? xy[1] : 0;

		final PopupWindow snippetExpandedPopup = keyboardView.getSnippetExpandedPopup();
		if (snippetExpandedPopup != null) {
			// An expanded snippet popup taller than the container raises the top: a 600 px popup
			// over a 400 px container lowers visibleTopY by 200.
			visibleTopY -= (snippetExpandedPopup.getHeight() - keyboardView.getKeyboardContainer().getHeight());
		}

		final View bottomExtension = keyboardView.getBottomExtensionView();
		ViewGroup.LayoutParams lp = bottomExtension.getLayoutParams();
		int newHeight = isDefaultHeight() ? 0 : height - yOffset;
		if (lp.height != newHeight) {
			lp.height = newHeight;
			bottomExtension.setLayoutParams(lp);
		}
		return visibleTopY;
	}

	public void updateInsets() {
		boolean useLP = settings.getService().isLandscape();
		final int height = keyboardView.getResources().getDisplayMetrics().heightPixels;
		final int width = keyboardView.getResources().getDisplayMetrics().widthPixels;

		switch (AppSettings.getKeyboardPosition()) {
			case COMPACT_LEFT: {
				xOffset = 0;
				// The compact modes give up a quarter of the width as padding on one side; on a
				// 1080 px screen that is 270 px, leaving 810 px.
				widthOffset = width / 4;
				yOffset = Integer.MIN_VALUE;
				AppSettings.setKeyboardAlphaEnabled(false);
				break;
			}
			case COMPACT_RIGHT: {
				xOffset = width / 4;
				widthOffset = 0;
				yOffset = Integer.MIN_VALUE;
				AppSettings.setKeyboardAlphaEnabled(false);
				break;
			}
			case FLOATING: {
				// Floating mode restores the saved padding and height for the current orientation.
				// Transparency is enabled only once the keyboard is raised off the default height.
				xOffset = AppSettings.getPaddingLeft(useLP);
				widthOffset = AppSettings.getPaddingRight(useLP);
				yOffset = AppSettings.getFloatingY(useLP);
				AppSettings.setKeyboardAlphaEnabled(!isDefaultHeight());
				break;
			}
			case NORMAL:
			default: {
				xOffset = 0;
				widthOffset = 0;
				yOffset = Integer.MIN_VALUE;
				AppSettings.setKeyboardAlphaEnabled(false);
			}
		}
		applyOffsets();

		int visibleTopY = updateBottomExtension();

		// topY is how far the touch region's bottom sits above the default keyboard height: a
		// default of 1800 and a yOffset of 1200 give 600. At default height it is forced to 0.
		int topY = DeviceUtils.getKeyboardHeightDefault(keyboardView) - yOffset;

		if (isDefaultHeight()) {
			topY = 0;
		}

		// Calculate height of candidates bar
		if (AppSettings.isRemoveCandidatesRow()) {
			final View candidatesBarContainer = keyboardView.getCandidatesBarContainer();
			if (candidatesBarContainer.isShown()) {
				visibleTopY += candidatesBarContainer.getHeight();
			}
		}

		// At default height with the keyboard visible, the app's visible area ends at the keyboard
		// top unless pinned. A raised or hidden keyboard reports the full screen height.
		if (isDefaultHeight() && !keyboardView.isHidden()) {
			if (!pinned) {
				insets.visibleTopInsets = visibleTopY;
			}
		}
		else {
			insets.visibleTopInsets = height;
		}
		insets.contentTopInsets = insets.visibleTopInsets;

		Rect r = new Rect();
		keyboardView.getWindowVisibleDisplayFrame(r);
		insets.touchableInsets = InputMethodService.Insets.TOUCHABLE_INSETS_REGION;

		int[] xyMod = new int[2];
		// The touch region's top comes from the first case that applies: hidden (default height,
		// giving an empty region), then the buttons bar, the snippet popup, and finally the
		// candidates view.
		if (keyboardView.isHidden()) {
			xyMod[1] = DeviceUtils.getKeyboardHeightDefault(keyboardView);
		} else if (keyboardView.getButtonsBarContainer() != null) {
			keyboardView.getButtonsBarContainer().getLocationInWindow(xyMod);
		} else if (keyboardView.getSnippetExpandedPopup() != null) {
			xyMod[1] = DeviceUtils.getKeyboardHeightDefault(keyboardView) - keyboardView.getSnippetExpandedPopup().getHeight();
		} else {
			keyboardView.getCandidatesView().getLocationInWindow(xyMod);
		}

		int left = xOffset;
		int top = xyMod[1];
		int right = keyboardView.getWidth() - widthOffset;
		int bottom = DeviceUtils.getKeyboardHeightDefault(keyboardView) - topY;
		Region keyboardRegion = insets.touchableRegion;
		keyboardRegion.set(left, top, right, bottom);
	}

	public void setKeyboardShown(boolean shown) {
		boolean changed = this.shown ^ shown;
		this.shown = shown;
		if (changed) {
			if (settings.getKeyboardView() != null) {
				updateBottomExtension();
			}
		}
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	/**
	 * Clamps a raised offset between the larger of the visible and minimum heights and the default
	 * height. With 500, 450 and 1800, a request of 300 becomes 500. Integer.MIN_VALUE survives the
	 * float cast, skips clamping and restores the default.
	 */
	public void setYOffset(float yOffset) {
		this.yOffset = (int)yOffset;
		if (!isDefaultHeight()) {
			final int visibleHeight = this.keyboardView.getVisibleHeight();
			final int minHeight = this.keyboardView.getKeyboardHeightFor(false, true);
			int min = Math.max(visibleHeight, minHeight);
			int max = DeviceUtils.getKeyboardHeightDefault(this.keyboardView);
			if (this.yOffset < min) {
				this.yOffset = min;
			}
			else if (this.yOffset > max) {
				this.yOffset = max;
			}
		}
		AppSettings.setFloatingY(this.yOffset, settings.getService().isLandscape());
		updateBottomExtension();
	}

	/**
	 * From the default state the offset starts at the default height, so a nudge of -50 with a
	 * default of 1800 sets 1750.
	 */
	public void nudgeYOffset(float offset) {
		if (isDefaultHeight()) {
			yOffset = DeviceUtils.getKeyboardHeightDefault(keyboardView);
		}
		setYOffset(yOffset + offset);
	}

	public void moveBy(int dx, int dy) {
		setOffsets(xOffset + dx, widthOffset + dy);
	}

	/**
	 * Keeps at least 200 dp of width. At 2.625 density that is 525 px: on a 1080 px view with
	 * right offset 0, a left of 700 becomes 555. Right is then limited against the new left.
	 */
	public void setOffsets(int left, int right) {

		final int minWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, keyboardView.getResources().getDisplayMetrics());

		if (left < 0) {
			left = 0;
		}
		// The left offset is limited against the currently stored right offset
		if (keyboardView.getWidth() - left - widthOffset < minWidth) {
			left = keyboardView.getWidth() - widthOffset - minWidth;
		}

		if (right < 0) {
			right = 0;
		}
		if (keyboardView.getWidth() - right - left < minWidth) {
			right = keyboardView.getWidth() - left - minWidth;
		}


		xOffset = left;
		widthOffset = right;
		AppSettings.setPadding(xOffset, widthOffset, settings.getService().isLandscape());
		applyOffsets();
	}

	private void applyOffsets() {
		keyboardView.setPadding(xOffset, widthOffset);
	}

	public void resetYOffset() {
		setYOffset(Integer.MIN_VALUE);
	}

	/**
	 * Snaps values within 15 dp of an edge: a height near the default returns to default and small
	 * paddings become 0. The offsets are then re-clamped, saved and the insets recomputed.
	 */
	public void snapToEdges() {
		final int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, keyboardView.getResources().getDisplayMetrics());
		final int defaultHeight =  DeviceUtils.getKeyboardHeightDefault(keyboardView);
		if (yOffset >= defaultHeight - px) {
			resetYOffset();
		}
		if (xOffset <= px) {
			xOffset = 0;
		}
		if (widthOffset <= px) {
			widthOffset = 0;
		}
		setOffsets(xOffset, widthOffset);
		updateInsets();
	}

	public boolean isDefaultHeight() {
		return yOffset == Integer.MIN_VALUE;
	}

	public int getYOffset() {
		return yOffset;
	}

	public int getXOffset() {
		return xOffset;
	}
}
