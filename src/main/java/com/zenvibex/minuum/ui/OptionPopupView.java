/*
 * Shows a row of options above an anchor view and highlights one as a pointer slides across it.
 * The options are word TextViews plus icon buttons with the smiley and voice ids. showAt resets
 * option widths and sizes the popup. It then places the popup so the option matching the given
 * word is centred over the anchor, records that screen position with setOffset, and selects that
 * option. highlightAt then maps pointer positions from the anchor's coordinates into popup-local
 * ones to pick an option. getSelectedWord and getSelectedId report the current choice.
 */
package com.zenvibex.minuum.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.layout.Glyph;
import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.minuum.ui.theme.ThemeCatalog;
import com.zenvibex.minuumfree.R;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class OptionPopupView extends BasePopupView {

	private int selectedIndex = -1;
	private View[] optionViews = null;
	private CoordinateMapper positioner;

	private LinearLayout container;
	private LinearLayout optionsLayout;
	/**
	 * Static, so every instance shares one map from option text to Glyph and a word yields the
	 * same Glyph object across calls.
	 */
	private static Map wordCache = new HashMap();

	private int buttonWidth;

	public OptionPopupView(Context context, MinuumKeyboardService service, ThemeCatalog theme, int layoutId) {
		super(context, service, theme, layoutId);

		container = (LinearLayout) getContentView();
		optionsLayout = (LinearLayout) container.findViewById(R.id.options);

		ViewUtils.setBackgroundCompat(optionsLayout, theme.getOptionsBackground());

		int count = optionsLayout.getChildCount();
		optionViews = new View[count];

		for(int i = 0; i < count; i++) {
			optionViews[i] = optionsLayout.getChildAt(i);
			this.theme.getViewStyler().applyTo(optionViews[i]);
		}

		// The first option's layout width is the width every option is restored to in showAt; the
		// layout needs at least one option.
		buttonWidth = optionViews[0].getLayoutParams().width;
	}

	public Glyph getSelectedWord() {
		String word;
		Glyph result = null;
		// Returns null when nothing is selected or the selected option is an icon rather than a
		// TextView.
		if(selectedIndex != -1 && optionViews[selectedIndex] instanceof TextView) {
			word = ((TextView) optionViews[selectedIndex]).getText().toString();
			result = (Glyph) wordCache.get(word);
			if(result == null) {
				result = new Glyph(word);
				wordCache.put(word, result);
			}
		}
		return result;
	}

	public int getSelectedId() {
		return selectedIndex != -1 ? optionViews[selectedIndex].getId() : -1;
	}

	public void showAt(View anchor, String word) {
		MinuumKeyboardView keyboardView = service.getInputController().getKeyboardView();
		boolean resized = false;
		int count = optionViews.length;

		// Reset the option widths to their original size.
		for (int i = 0; i < count; i++) {
			if (optionViews[i].getLayoutParams().width != buttonWidth) {
				optionViews[i].getLayoutParams().width = buttonWidth;
				resized = true;
			}
		}

		// Forces a fresh measure only when a width was restored; otherwise the current size is
		// kept unless the view has not been laid out yet.
		resizeToContent(resized);

		//Select the index to position the option window under
		int selected = -1;
		// If no text option equals word, selected stays -1. centralOffset then becomes minus half
		// a slot, shifting the popup right, and selectIndex(-1) clears every highlight.
		for (int i = 0; i < count; i++) {
			View v = optionViews[i];
			if (v instanceof TextView) {
				String text = ((TextView) v).getText().toString();
				if (word.equals(text)) {
					selected = i;
					break;
				}
			}
		}

		// Both mappers refresh their origins so the conversions below use current screen
		// positions.
		positioner = ViewUtils.getPositionTracker(service, anchor);
		positioner.updateOrigin();
		keyboardView.updateOrigin();

		// Gap of 6 pixels above the anchor.
		int margin = 6;
		// Puts the popup's bottom edge 6px above the anchor's top.
		int yOffset = (positioner.toScreenY(0) - getHeight()) - margin;

		// Centre of slot selected within the popup: a 400px popup with 4 options and selected 1
		// gives 400*3/8 = 150.
		int centralOffset = (getWidth() * (selected * 2 + 1)) / (count * 2);
		// Center the selected option over the anchor.
		int xOffset = positioner.toScreenX(anchor.getWidth() / 2) - centralOffset;

		// The screen position is taken into keyboard-view coordinates and back out through the
		// input controller's mapping for showAtLocation.
		int localX = keyboardView.toLocalX(xOffset);
		int localY = keyboardView.toLocalY(yOffset);

		setOffset(xOffset, yOffset);

		container.setFocusable(true);
		container.setFocusableInTouchMode(true);
		// The content stays invisible until selectIndex has styled the options, then becomes
		// visible.
		container.setVisibility(View.INVISIBLE);

		// The popup takes no touches; selection is driven from outside through highlightAt.
		setTouchable(false);

		showAtLocation(
				keyboardView,
				Gravity.NO_GRAVITY,
				service.getInputController().toScreenX(localX),
				service.getInputController().toScreenY(localY));

		selectIndex(selected);

		container.setVisibility(View.VISIBLE);
	}

	/**
	 * Highlight the option at the given point.
	 */
	public void highlightAt(Point origin) {
		MinuumLogger.instance.debug("highlight " + this);
		if (isShowing()) {
			updateOrigin();

			// origin is in anchor coordinates: the positioner turns it into screen space and
			// toLocalX into popup space.
			int localX = toLocalX(positioner.toScreenX(origin.x));
			int optionCount = optionViews.length;
			View leftView = optionViews[0];
			View rightView = optionViews[optionCount - 1];
			// The hit area reaches half the first option's width past each outer edge; past maxX
			// selects the last option, and at or left of the first option's left edge selects
			// index 0.
			int spacingX = leftView.getWidth() / 2;
			int minX = leftView.getLeft() - spacingX;
			int maxX = rightView.getRight() + spacingX;

			int selectedIndex = 0;
			if (localX >= minX) {
				if (localX > maxX) {
					selectedIndex = optionCount - 1;
				} else {
					// Picks the last option whose left edge lies left of localX, e.g. with lefts
					// 0, 100, 200 a localX of 150 picks 1.
					for (int i = 1; i < optionCount; i++) {
						View currentView = optionViews[i];
						if (localX > currentView.getLeft()) {
							selectedIndex = i;
						} else {
							break;
						}
					}
				}
			}
			selectIndex(selectedIndex);
			setContentView(container);
		}
	}

	/**
	 * The chosen option gets the selected background and colour, the others none and the plain
	 * colour. Icon buttons also reset their image, and -1 clears all highlights.
	 */
	private void selectIndex(int selectedIndex) {
		int count = optionViews.length;
		for (int i = 0; i < count; i++) {
			boolean selected = i == selectedIndex;
			View optionView = optionViews[i];
			ViewUtils.setBackgroundCompat(optionView, selected ? getTheme().getSelectedOptionBackground() : null);
			if (optionView instanceof TextView) {
				((TextView) optionView).setTextColor(selected ? getTheme().getTheme().getSelectedTextColor() : getTheme().getTheme().getTextColor());
			} else if (optionView.getId() == R.id.smiley) {
				ImageButton optionButton = (ImageButton) optionView;
				optionButton.setImageResource(AppSettings.isBonusPanelShortcut() ? R.drawable.icon_star : R.drawable.icon_smiley);
				optionButton.setColorFilter(selected ? getTheme().getTheme().getSelectedTextColor() : getTheme().getTheme().getTextColor());
			} else if (optionView.getId() == R.id.voice) {
				ImageButton optionButton = (ImageButton) optionView;
				optionButton.setImageResource(R.drawable.icon_mic);
				optionButton.setColorFilter(selected ? getTheme().getTheme().getSelectedTextColor() : getTheme().getTheme().getTextColor());
			}
		}
		this.selectedIndex = selectedIndex;
	}

	public void closeOptions() {
		MinuumLogger.instance.debug("finishing optionview");
		MinuumLogger.instance.info("dismiss option view! " + this);
		dismiss();
	}

	/**
	 * Reapplies the theme's options background and view styling, as the constructor does.
	 */
	public void refreshOptions() {
		ViewUtils.setBackgroundCompat(optionsLayout, getTheme().getOptionsBackground());
		for (View optionView : optionViews) {
			theme.getViewStyler().applyTo(optionView);
		}
	}
}
