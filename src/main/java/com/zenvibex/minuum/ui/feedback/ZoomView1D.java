/*
 * Shows a popup above the keyboard with two rows of five hint slots: five consecutive layer-0 keys
 * in the lower row and, above each, the layer-1 key or a held key's children. computeBounds picks
 * the five-key window, computePosition places the popup over the touched column using that window,
 * and prepareZoom widens the slots. Each touch update runs handleSelection, which picks a slot
 * from the finger's place in the popup or on the keyboard, highlights it, hands its glyph to the
 * TouchTrace, and shares the window and highlight span with the keyboard view through zoomInfo.
 * Long-press hints run through HighlightRunnable tasks posted on handler3.
 */
package com.zenvibex.minuum.ui.feedback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.IntSetting;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.layout.Glyph;
import com.zenvibex.minuum.layout.GlyphRow;
import com.zenvibex.minuum.layout.Keyboard2;
import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.minuum.service.LocaleSettings;
import com.zenvibex.prediction.CapsState;
import com.zenvibex.minuum.touch.TouchTrace;
import com.zenvibex.minuum.ui.MinuumKeyboardView;
import com.zenvibex.minuum.ui.PrimaryKeyboardView;
import com.zenvibex.minuum.ui.ViewUtils;
import com.zenvibex.minuum.ui.theme.ThemeCatalog;
import com.zenvibex.minuumfree.R;

@SuppressLint("ViewConstructor")
public class ZoomView1D extends AbstractZoomFeedbackView {
	/**
	 * Slots 0-4 are the lower (layer-0) row and 5-9 the upper row; slot i+5 sits directly above
	 * slot i, which the selection code relies on when it adds or subtracts 5.
	 */
	private TextView[] hintViews = null;
	/**
	 * Selected slot 0-9, or -1 when nothing is selected.
	 */
	private int selectedIndex = -1;
	private View lettersRow = null;
	private View punctsRow = null;
	/**
	 * Column of the touched key in layer 0 (baseIndexY in layer 1), shifted by computeBounds near
	 * the row ends; baseIndexX - centerOffset is the first key shown.
	 */
	private int baseIndexX;
	private int baseIndexY;
	/**
	 * Slot 0-4 that holds the base column, used both to center the popup over it and to start the
	 * window.
	 */
	private int centerOffset;
	private int baseWidth;
	/**
	 * Set to 1, -1 or 0 by computePosition from where the base column falls in the popup; 1 makes
	 * mapIndex count slots from the right.
	 */
	private int slideDirection = 0;
	private Typeface typeface;
	private ZoomViewInfo zoomInfo;
	/**
	 * Mapped slot position of the last selection taken from the keyboard column; the slot under
	 * the finger in the popup only takes over once its mapped position passes it.
	 */
	private int pendingDelay = 0;
	private Point touchPoint = null;
	/**
	 * Holds the posted HighlightRunnable tasks; clearPendingHint removes all of them.
	 */
	Handler handler3 = new Handler();
	
	/**
	 * hintViews must be filled before baseWidth is read from slot 0, which then serves as the
	 * minimum slot width for prepareZoom.
	 */
	public ZoomView1D(Context context, MinuumKeyboardService service, FeedbackController controller, ThemeCatalog theme) {
		super(context, service, controller, theme, R.layout.ime_zoom_view_1d);
		initViews(theme);
		baseWidth = hintViews[0].getLayoutParams().width;
		zoomInfo = new ZoomViewInfo(service, this);
		typeface = theme.getLightTypeface();
	}
	
	void initViews(ThemeCatalog theme) {
		View contentView = getContentView2();
		hintViews = new TextView[10];
		hintViews[0] = (TextView) contentView.findViewById(R.id.hint_letter0_1d);
		hintViews[1] = (TextView) contentView.findViewById(R.id.hint_letter1_1d);
		hintViews[2] = (TextView) contentView.findViewById(R.id.hint_letter2_1d);
		hintViews[3] = (TextView) contentView.findViewById(R.id.hint_letter3_1d);
		hintViews[4] = (TextView) contentView.findViewById(R.id.hint_letter4_1d);
		hintViews[5] = (TextView) contentView.findViewById(R.id.hint_punct0_1d);
		hintViews[6] = (TextView) contentView.findViewById(R.id.hint_punct1_1d);
		hintViews[7] = (TextView) contentView.findViewById(R.id.hint_punct2_1d);
		hintViews[8] = (TextView) contentView.findViewById(R.id.hint_punct3_1d);
		hintViews[9] = (TextView) contentView.findViewById(R.id.hint_punct4_1d);
		lettersRow = contentView.findViewById(R.id.hint_letters_1d);
		punctsRow = contentView.findViewById(R.id.hint_puncts_1d);
		ViewUtils.setBackgroundCompat(lettersRow, theme.getHighlightColor());
		ViewUtils.setBackgroundCompat(punctsRow, theme.getHighlightColor());
	}

	@Override
	protected void prepareZoom() {
		boolean sameSize = true;
		service.getInputController().getPrimaryKeyboardView().setZoomViewInfo1D(zoomInfo);

		// The slot width is the larger of the layout width and 110% of keyboard column 1; for
		// example, an 80 px column and a 70 px layout width give 88 px.
		int size1 = (int) (baseWidth * 1.0f);
		int size2 = (int) (1.0f * (service.getInputController().getPrimaryKeyboardView().getColumnWidth(1) * 110 / 100));

		int size = Math.max(size1, size2);
		// Only lower-row widths are compared; the upper slot above each gets the same width, so
		// the two rows stay aligned.
		for (int i = 0; i < 5; i++) {
			if (hintViews[i].getLayoutParams().width != size) {
				hintViews[i].getLayoutParams().width = size;
				hintViews[i + 5].getLayoutParams().width = size;
				sameSize = false;
			}
		}
		// Relayout is requested only when some width changed.
		resizeToContent(!sameSize);
	}

	@Override
	protected void populateZoom() {
		PrimaryKeyboardView keyboard = service.getInputController().getPrimaryKeyboardView();
		Point selection = currentSelection.getFirstPosition();
		int columnX = keyboard.getColumnIndex(0, selection);
		int columnY = keyboard.getColumnIndex(1, selection);
		computeBounds(columnX, columnY);
	}

	@Override
	protected void computePosition(Point selection) {
		PrimaryKeyboardView keyboard = service.getInputController().getPrimaryKeyboardView();
		// Starts from the horizontal center of the base column; baseY puts the popup's top one
		// popup height above the keyboard's top edge.
		int baseX = keyboard.getColumnX(baseIndexX) + keyboard.getColumnWidth(baseIndexX) / 2;
		int baseY = 0 - getHeight();
		// clampX turns that center into the popup's left edge and keeps the popup inside the
		// keyboard width.
		baseX = clampX(baseX, 0, keyboard.getWidth());
		int offsetX = keyboard.toScreenX(baseX);
		int offsetY = keyboard.toScreenY(baseY);
		setOffset(offsetX, offsetY);
		
		selection.x = baseX;
		selection.y = baseY;

		zoomInfo.left = selection.x;
		zoomInfo.right = selection.x + getWidth();

		// The direction is 1 if the base column's end reaches at least 3/5 of the way across the
		// popup, -1 if instead its start lies within the first 2/5, and 0 otherwise.
		if (keyboard.getColumnEndX(baseIndexX) >= (selection.x + getWidth() * 3 / 5)) {
			slideDirection = 1;
		} else if (keyboard.getColumnX(baseIndexX) <= (selection.x + getWidth() * 2 / 5)) {
			slideDirection = -1;
		} else {
			slideDirection = 0;
		}
	}
	
	/**
	 * Slot c's center lies (2c+1)/10 of the width from the popup's left edge, so subtracting that
	 * puts slot centerOffset under x: width 500 with centerOffset 2 gives x - 250. A start left of
	 * the left bound is raised to it, and one whose popup would pass the right bound is moved back
	 * to right - width.
	 */
	public int clampX(int x, int left, int right) {
		int width = getWidth();
		int start = (x - width * (centerOffset * 2 + 1) / 10);
		if (start >= left) {
			if (start + width > right) {
				start = right - width;
			} 
		} else {
			start = left;
		}
		
		return start;
	}
	
	/**
	 * Chooses the base columns and centerOffset so the five-key window never starts before key 0
	 * or runs past the row end. Near the left, both bases become the smaller of the two and
	 * centerOffset equals it, so the window starts at 0: X=1 and Y=3 give both 1, offset 1. Near
	 * the right, with d the smaller count of keys from base to row end, the bases become size - d
	 * and centerOffset becomes 5 - d, so the window starts at size - 5: size 10 and X=9 give d=1,
	 * offset 4, keys 5-9.
	 */
	private void computeBounds(int columnX, int columnY) {
		baseIndexX = columnX;
		baseIndexY = columnY;
		if (baseIndexX < 2 || baseIndexY < 2) {
			int baseIndex = Math.min(baseIndexX, baseIndexY);
			baseIndexX = baseIndex;
			baseIndexY = baseIndex;
			centerOffset = baseIndex;
		} else {
			Keyboard2 keyboard = service.getInputController().getKeyboardLayout().getCurrentRow();
			GlyphRow glyphRow0 = keyboard.getLayer(0);
			GlyphRow glyphRow1 = keyboard.getLayer(1);
			int rowSize0 = glyphRow0.size();
			int rowSize1 = glyphRow1.size();

			if (rowSize0 - baseIndexX <= 2 || rowSize1 - baseIndexY <= 2) {
				int baseIndex = Math.min(rowSize0 - baseIndexX, rowSize1 - baseIndexY);
				baseIndexX = rowSize0 - baseIndex;
				baseIndexY = rowSize1 - baseIndex;
				centerOffset = 5 - baseIndex;
			} else {
				// Away from both ends, the base column sits in the middle slot.
				centerOffset = 2;
			}
		}
	}
	
	private void setHintText(TextView textview, Glyph glyph, Keyboard2 keyboard) {
		// A null glyph shows a space; with caps on, labels are uppercased in the app locale unless
		// the glyph's definition is active.
		String hint = glyph == null ? " " : glyph.getLabel();
		if (service.getInputController().getCapsState() != CapsState.NONE && (glyph == null || !glyph.getDef().isActive()) && hint != null) {
			hint = hint.toUpperCase(LocaleSettings.instance.getLocale());
		}
		textview.setTypeface(typeface);
		// With the bonus-panel shortcut setting on, a glyph tagged emoji shows a star instead of
		// its label.
		if (glyph != null && glyph.getTag() != null && AppSettings.isBonusPanelShortcut() && glyph.getTag().equals("emoji")) {
			textview.setText("\u2605");
		} else {
			textview.setText(hint);
		}
	}

	/**
	 * Called on each touch update; returns false only when the finger leaves the popup sideways
	 * and the touch is handed to the action selection, and true otherwise.
	 */
	@Override
	public boolean handleSelection(TouchTrace trace, Point point) {
	
		if (touchPoint == null) {
			touchPoint = point;
		}
		if (isShowing()) {
			cancelPendingHide();
			Keyboard2 keyboard2 = service.getInputController().getKeyboardLayout().getCurrentRow();
			MinuumKeyboardView minuumKeyboardView = service.getInputController().getKeyboardView();
			GlyphRow row0 = keyboard2.getLayer(0);
			GlyphRow row1 = keyboard2.getLayer(1);
			// rowSize is the shorter layer's key count, used later to scale the reported column.
			int rowSize = Math.min(row0.size(), row1.size());
			float density = service.getResources().getDisplayMetrics().density;
			// Boundary between the two rows in keyboard-view coordinates: the popup height minus
			// one slot height, floored at 0, plus 15 px of slack; touches at or below it count as
			// the lower row.
			int hintY = Math.max(0, minuumKeyboardView.toLocalY(toScreenY(getHeight() - hintViews[0].getHeight())));
			hintY = hintY + 15;

			refreshHints();
			for (int i = 0; i < 5; i++) {
				hintViews[i].setTextColor(getTheme().getTheme().getHintTextColor());
				hintViews[i + 5].setTextColor(getTheme().getTheme().getHintTextColor());
			}

			// The window of keyboard keys shown; for example, baseIndexX 6 and centerOffset 2 give
			// keys 4 to 8.
			zoomInfo.firstIndex = baseIndexX - centerOffset;
			zoomInfo.lastIndex = (zoomInfo.firstIndex + 5) - 1;
			View contentView = getContentView2();
			// With no point, the hints are refreshed but the selection does not change.
			if (point == null) {
				setContentView(contentView);
				return true;
			}
			
			boolean isLayoutReady = isLaidOut();
			PrimaryKeyboardView primaryKeyboard = service.getInputController().getPrimaryKeyboardView();
			int globalTouchX = point.x;
			int globalTouchY = point.y;
			int localTouchX = toLocalX(primaryKeyboard.toScreenX(globalTouchX));
			int localTouchY = minuumKeyboardView.toLocalY(primaryKeyboard.toScreenY(point.y));
			
			float highlightHeightDp = 40;
			if (service.getInputController().useTallHints()) {
				highlightHeightDp = 50;
			}

			// Finger on the lower row or the keyboard: the filler and the upper row each take the
			// hint height (40 dp, or 50 dp with tall hints), and the upper row is dimmed.
			if (localTouchY >= hintY) {
				contentView.findViewById(R.id.hintfillerview_1d).setLayoutParams(
								new LinearLayout.LayoutParams(-1, (int) (density * highlightHeightDp + 0.5f)));
				punctsRow.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) (highlightHeightDp * density + 0.5f)));
				ViewUtils.setBackgroundCompat(punctsRow, getTheme().getDimmedRowBackground());
				ViewUtils.setBackgroundCompat(lettersRow, getTheme().getRowBackground());
				for (int i = 5; i < 10; i++) {
					hintViews[i].setGravity(Gravity.CENTER);
				}
			} else {
				// Finger moved up into the upper row: the trace is cancelled, the filler
				// collapses, and the upper row doubles in height and takes the highlight color.
				trace.setCancelled(true);
				contentView.findViewById(R.id.hintfillerview_1d).setLayoutParams(new LinearLayout.LayoutParams(-1, 0));
				punctsRow.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) (highlightHeightDp * (density * 2) + 0.5f)));
				ViewUtils.setBackgroundCompat(punctsRow, getTheme().getHighlightColor());
				ViewUtils.setBackgroundCompat(lettersRow, getTheme().getRowBackground());
				for (int i = 5; i < 10; i++) {
					hintViews[i].setGravity(Gravity.CENTER_HORIZONTAL);
				}
			}
			
			// Clears the old highlight, including the letter slot below a selected upper slot.
			int previousSelectionIndex = selectedIndex;
			if (previousSelectionIndex > -1) {
				ViewUtils.setBackgroundCompat(hintViews[previousSelectionIndex], null);
				if (previousSelectionIndex >= 5) {
					ViewUtils.setBackgroundCompat(hintViews[previousSelectionIndex - 5], null);
				}
			}
			
			// Slots are resolved from touch coordinates when the finger is in the upper row or the
			// popup is laid out; otherwise the base slot is selected.
			if (localTouchY < hintY || isLayoutReady) {
				// A touch more than half a slot beyond either outer slot counts as leaving the
				// popup; once the popup is laid out, this dismisses it and hands the touch to the
				// action selection.
				boolean isLeft = localTouchX <= hintViews[0].getLeft()
								- 0.5 * hintViews[0].getWidth();
				boolean isRight = localTouchX > hintViews[4].getRight()
								+ 0.5 * hintViews[4].getWidth();
				if (isLayoutReady && (isLeft || isRight)) {
					selectedIndex = -1;
					dismiss();
					controller.showActionSelection(trace, point);
					service.getInputController().getPrimaryKeyboardView().resetRenderer();
					return false;
				}
				
				int index = 0;
				int newCenterOffset = 0;
				// A touch at or above the keyboard's top edge counts as being inside the popup.
				boolean isTop = globalTouchY <= 0;
				// index counts the popup slots whose left edge the finger has passed, giving the
				// slot under the finger in the popup.
				for (int i = 1; i < 5 && localTouchX >= hintViews[i].getLeft(); i++) {
						index++;
				}
				
				// newCenterOffset counts the window keys after the first whose column start the
				// finger has passed on the keyboard, giving the slot that matches the key under
				// the finger.
				for (int i = 1; i < 5 && globalTouchX > primaryKeyboard.getColumnX(zoomInfo.firstIndex + i); i++) {
					newCenterOffset++;
				}
		
				// With no slide direction, or with the finger above the keyboard, the popup slot
				// wins. Otherwise the first selection follows the keyboard key, and later ones
				// switch to the popup slot once mapIndex(index) + 1 exceeds pendingDelay; until
				// then, a keyboard key mapped further than the current selection keeps the current
				// selection, and one mapped no further is taken. For example, with direction 1,
				// keyboard slot 1 sets pendingDelay to 3; popup slot 0 then maps to 4, and since 5
				// > 3 the selection switches to it.
				if (slideDirection == 0 || isTop) {
					pendingDelay = 0;
					selectedIndex = index;
				} else if (previousSelectionIndex == -1) {
					pendingDelay = mapIndex(newCenterOffset);
					selectedIndex = newCenterOffset;
				} else if ((mapIndex(index) + 1) > pendingDelay) {
					selectedIndex = index;
					pendingDelay = 0;
				} else if (mapIndex(newCenterOffset) > mapIndex(previousSelectionIndex)) {
					selectedIndex = previousSelectionIndex;
				} else {
					pendingDelay = mapIndex(newCenterOffset);
					selectedIndex = newCenterOffset;
				}

				// Above the boundary, the slot moves to the upper row.
				if (localTouchY < hintY) {
					selectedIndex += 5;
				}
		
				if (selectedIndex >= 5) {
					// Clamps to the last upper slot; an upper selection also tints the letter slot
					// below it and hides that slot's text.
					if (selectedIndex >= hintViews.length) {
						selectedIndex = hintViews.length - 1;
					}
					ViewUtils.setBackgroundCompat(hintViews[selectedIndex], getTheme().getSelectedPunctBackground());
					hintViews[selectedIndex].setTextColor(getTheme().getTheme().getSelectedTextColor());
					ViewUtils.setBackgroundCompat(hintViews[selectedIndex - 5], getTheme().getSelectedLetterBackground());
					hintViews[selectedIndex - 5].setTextColor(Color.TRANSPARENT);
				} else {
					ViewUtils.setBackgroundCompat(hintViews[selectedIndex], getTheme().getSelectedLetterBackground());
					hintViews[selectedIndex].setTextColor(getTheme().getTheme().getSelectedTextColor());
				}
			} else {
				// In the lower row before layout, the base slot is selected and pendingDelay
				// starts from its mapped position.
				selectedIndex = centerOffset;
				if (selectedIndex >= 5) {
					ViewUtils.setBackgroundCompat(hintViews[selectedIndex], getTheme().getSelectedPunctBackground());
					hintViews[selectedIndex].setTextColor(getTheme().getTheme().getSelectedTextColor());
					ViewUtils.setBackgroundCompat(hintViews[selectedIndex - 5], getTheme().getSelectedLetterBackground());
					hintViews[selectedIndex - 5].setTextColor(Color.TRANSPARENT);
				} else {
					ViewUtils.setBackgroundCompat(hintViews[selectedIndex], getTheme().getSelectedLetterBackground());
					hintViews[selectedIndex].setTextColor(getTheme().getTheme().getSelectedTextColor());
				}
				pendingDelay = mapIndex(selectedIndex);
			}
	
			// selectedKeyIndex is always a layer-0 index, even for an upper slot, and is
			// recomputed from scratch on each update.
			int previousHintedKeyIndex = zoomInfo.selectedKeyIndex;
			zoomInfo.selectedKeyIndex = -1;
			Glyph glyph = null;
			int column = -1;
			
			if (selectedIndex != -1) {
				if (localTouchY >= hintY) {
					// Lower row: the layer-0 key at the slot, with its column scaled into the
					// shorter layer; for example, key 7 of 10 with rowSize 9 gives 63 / 10 = 6.
					int s = baseIndexX - centerOffset + (selectedIndex % 5);
					glyph = row0.getGlyph(s);
					column = (s * rowSize) / row0.size();
					zoomInfo.selectedKeyIndex = s;
				} else {
					// Upper row: the glyph shown there, with its layer-1 index scaled by the
					// layer-1 size.
					int s = baseIndexY - centerOffset + (selectedIndex % 5);
					glyph = hintKeyAt(selectedIndex % 5, row0, row1);
					column = (s * rowSize) / row1.size();
					zoomInfo.selectedKeyIndex = baseIndexX - centerOffset + (selectedIndex % 5);
				}
			}
			
			trace.setKeyGroup(glyph, column);
			setContentView(contentView);

			// The highlight span is the selected key's fifth of the popup, recomputed only when
			// the key changes: left 100, right 600 and key offset 2 give 300 to 400.
			if (previousHintedKeyIndex != zoomInfo.selectedKeyIndex && selectedIndex != -1) {
				int keyIndex = zoomInfo.selectedKeyIndex - zoomInfo.firstIndex;
				int keyboardWidth = zoomInfo.right - zoomInfo.left;

				zoomInfo.highlightLeft = zoomInfo.left + keyboardWidth * keyIndex / 5;
				zoomInfo.highlightRight = zoomInfo.left + (keyIndex + 1) * (zoomInfo.right - zoomInfo.left) / 5;
			}
			
			touchPoint = point;
			// Sliding straight up from a hinted lower slot into the slot above spreads that key's
			// children over the upper row. Otherwise, in the lower row or with hints collapsed, a
			// change of slot, or no hint pending and none expanded, cancels the pending tasks and
			// clears the hint state.
			if (zoomInfo.hintedKeyIndex != -1 && (selectedIndex >= 5 && 
					(selectedIndex - previousSelectionIndex) == 5 &&
					previousSelectionIndex != -1)) {
				startHoldHint(previousSelectionIndex);
			} else if ((selectedIndex < 5 || !zoomInfo.hintsExpanded) &&
							(selectedIndex != previousSelectionIndex || 
							(!zoomInfo.hintsExpanded && zoomInfo.hintedKeyIndex == -1))) {
				clearPendingHint();
			}
			
			int index = selectedIndex;
			// Each lower-row update with no hinted key posts a new task, which fires after the
			// long-press delay unless clearPendingHint removes it first.
			if (index < 5 && zoomInfo.hintedKeyIndex == -1) {
				handler3.postDelayed(new HighlightRunnable(this, index), 
								IntSetting.LONG_PRESS_DELAY.getValue());
			}
			// A vibration and a redraw mark each change from one selection to another; the first
			// selection does neither.
			if (previousSelectionIndex != -1 && selectedIndex != previousSelectionIndex) {
				service.getInputController().vibrate(1f);
				service.getInputController().getPrimaryKeyboardView().resetRenderer();
			}
			
			return true;
		}
		
		// When the popup is not showing, only the keyboard is redrawn.
		service.getInputController().getPrimaryKeyboardView().resetRenderer();
		return true;
	}

	/**
	 * Refills all ten slots for the current window; lower labels come straight from layer 0, upper
	 * ones through hintKeyAt.
	 */
	private void refreshHints() {
		Keyboard2 keyboard2 = service.getInputController().getKeyboardLayout().getCurrentRow();
		GlyphRow row0 = keyboard2.getLayer(0);
		GlyphRow row1 = keyboard2.getLayer(1);
		for (int i = 0; i < 5; i++) {
			Glyph glyph0 = row0.getGlyph((baseIndexX - centerOffset) + i);
			Glyph glyph1 = hintKeyAt(i, row0, row1);
			setHintText(hintViews[i], glyph0, keyboard2);
			setHintText(hintViews[i + 5], glyph1, keyboard2);
		}
	}

	/**
	 * Normally returns the layer-1 key above the slot; a slot marked as hinted shows the first
	 * child of its layer-0 key instead.
	 */
	private Glyph hintKeyAt(int index, GlyphRow row0, GlyphRow row1) {
		int nIndex0 = (baseIndexX - centerOffset) + index;
		int nIndex1 = (baseIndexY - centerOffset) + index;
		Glyph baseGlyph0 = row0.getGlyph(nIndex0);
		Glyph baseGlyph1 = row1.getGlyph(nIndex1);
		Glyph glyph = baseGlyph1;
		if (zoomInfo.hintedKeyIndex == index && baseGlyph0 != null 
				&& baseGlyph0.getChildren() != null 
				&& baseGlyph0.getChildren().length > 0) {
			glyph = baseGlyph0.getChildren()[0];
		}
		// Once expanded, the held key's children fill the row so the first child stays above the
		// held key: held slot 2 gives pos {2,1,0,3,4}. Slots beyond the child count keep the glyph
		// chosen above.
		if (zoomInfo.hintsExpanded) {
			int[] pos = {
					0, 1, 2, 3, 4
			};
			
			// the held slot and slot 0 trade places
			int p = pos[0];
			pos[0] = pos[zoomInfo.hintedKeyIndex];
			pos[zoomInfo.hintedKeyIndex] = p;
			Glyph glyph2 = row0.getGlyph(baseIndexX - centerOffset + zoomInfo.hintedKeyIndex);
			if (glyph2 != null && pos[index] < glyph2.getChildren().length) {
				glyph = glyph2.getChildren()[pos[index]];
			}
		}
		return glyph;
	}
	
	/**
	 * Marks the slot as hinted and redraws the hints, which puts its key's first child above it
	 * when it has any; the result decides the vibration in HighlightRunnable. hintedKeyIndex stays
	 * set even when false is returned.
	 */
	final boolean isHintSelectable(int hintedKeyIndex) {
		zoomInfo.hintedKeyIndex = hintedKeyIndex;
		refreshHints();
		Keyboard2 keyboard2 = service.getInputController().getKeyboardLayout().getCurrentRow();
		int index = baseIndexX - centerOffset + hintedKeyIndex;
		Glyph glyph = keyboard2.getLayer(0).getGlyph(index);
		return (glyph != null && glyph.getChildren() != null && glyph.getChildren().length > 0);
	}
	
	/**
	 * Expands the held slot's children across the upper row.
	 */
	private void startHoldHint(int hintedKeyIndex) {
		zoomInfo.hintedKeyIndex = hintedKeyIndex;
		zoomInfo.hintsExpanded = true;
		refreshHints();
	}
	
	/**
	 * Removes all tasks posted on handler3, recreating it if null, and resets both hint fields, so
	 * a stale task cannot mark a slot later.
	 */
	private void clearPendingHint() {
		if (handler3 == null) {
			handler3 = new Handler();
		}
		handler3.removeCallbacksAndMessages(null);
		zoomInfo.hintedKeyIndex = -1;
		zoomInfo.hintsExpanded = false;
	}
	
	/**
	 * With slide direction 1, slots are counted from the right: 0 maps to 4 and 4 maps to 0.
	 */
	private int mapIndex(int n) {
		if (slideDirection == 1) {
			return 5 - n - 1;
		} else {
			return n;
		}
	}

	@Override
	public void hide() {
	}

	public boolean isHidden() {
		return getContentView2().getVisibility() == View.INVISIBLE;
	}

	@Override
	protected void hideNow() {
		MinuumLogger.instance.debug("animateOut");
		zoomPending = true;
		service.getInputController().getPrimaryKeyboardView().resetRenderer();
		fadeAnimation = null;
		
		// With no touches left, a long hold blanks every other slot and fades only the selected
		// one out over 100 ms; otherwise the labels are hidden at once. With touches still active,
		// the labels are hidden and onFadeFinished gets true.
		if (service.getInputController().getTouchStates().values().size()
 < 1) {
			TextView fadeView = null;
			if (currentSelection.isLongHold()) {
				for (int i = 0; i < hintViews.length; i++) {
					// Only the first slot matching selectedIndex is kept for fading; if none
					// matches, the fade finishes at once.
					if (i == selectedIndex && fadeView == null) {	
						fadeView = hintViews[i];
						MinuumLogger.instance.verbose("view " + i + " fading");
					} else {
						hintViews[i].setText("");
					}
					ViewUtils.setBackgroundCompat(hintViews[i], null);
				}
				ViewUtils.setBackgroundCompat(lettersRow, null);
				ViewUtils.setBackgroundCompat(punctsRow, null);
				if (fadeView != null) {
					super.fadeOut(fadeView, 100);
				} else {
					onFadeFinished(false);
				}
			} else {
				onZoomDismissed();
				for (int i = 0; i < hintViews.length; i++) {
					ViewUtils.setBackgroundCompat(hintViews[i], null);
				}
				ViewUtils.setBackgroundCompat(lettersRow, null);
				ViewUtils.setBackgroundCompat(punctsRow, null);
				onFadeFinished(false);
			}
		} else { 
			onZoomDismissed();
			for (int i = 0; i < hintViews.length; i++) {
				ViewUtils.setBackgroundCompat(hintViews[i], null);
			}
			ViewUtils.setBackgroundCompat(lettersRow, null);
			ViewUtils.setBackgroundCompat(punctsRow, null);
			onFadeFinished(true);
		}
	}
	
	@Override
	public void dismiss() {
		// Pending hint tasks are removed before the base dismiss, and zoomInfo is reset after it.
		clearPendingHint();
		super.dismiss();
		zoomInfo.reset();
	}
	
	@Override
	public void reveal() {
	}

	/**
	 * Makes all ten labels transparent rather than clearing their text.
	 */
	@Override
	public void onZoomDismissed() {
		for (int i = 0; i < hintViews.length; i++) {
			hintViews[i].setTextColor(Color.TRANSPARENT);
		}
	}
	
	@Override
	public void onTouchUp(TouchTrace trace, Point point) {}
}
