/*
 * Shows a popup row of up to eight hint cells above a pressed keyboard key. The key's own glyph
 * sits in one centre cell, and when the key has a shift glyph a second row holds that glyph among
 * the base glyph's children. show runs layoutHints first, which sets the cell width, the visible
 * index range, the centre index and the candidate glyphs. handleSelection, computePosition,
 * prepareZoom and the colour methods then read those fields, so they depend on layoutHints having
 * run for the current key. handleSelection uses the touch point to choose between the raised base
 * glyph and a hovered hint cell, and records that choice on the touch trace.
 */
package com.zenvibex.minuum.ui.feedback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.BuildFlags;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.layout.Button2;
import com.zenvibex.minuum.layout.Glyph;
import com.zenvibex.minuum.service.LocaleSettings;
import com.zenvibex.minuum.touch.TouchTrace;
import com.zenvibex.minuum.ui.ViewUtils;
import com.zenvibex.minuum.ui.theme.ThemeCatalog;
import com.zenvibex.minuumfree.R;
import com.zenvibex.prediction.CapsState;

/**
 * Popup with a letters row and a punctuation row, each built from eight fixed cells. The inflated
 * layout is the watch variant when BuildFlags.isWatch is set.
 */
@SuppressLint("ViewConstructor")
public class HintZoomView2D extends AbstractZoomFeedbackView {

	private LinearLayout contentLayout;
	private View hintLettersView;
	private View hintPunctsView;
	/**
	 * Letters-row cells; layoutHints makes only the one at selectedIndex visible.
	 */
	private TextView letterViews[];
	/**
	 * Cells of the row that holds the shift glyph and the children; their glyphs are kept in
	 * candidates.
	 */
	private TextView punctViews[];
	/**
	 * Cells parallel to letterViews, shown only at selectedIndex; their background is highlighted
	 * when the hovered cell is the centre one.
	 */
	private TextView emptyViews[];
	private ZoomViewShadow2D shadowView;

	private Glyph baseCandidate;
	/**
	 * Glyphs of the punctuation row in cell order, indexed by cell minus firstIndex.
	 */
	private Glyph candidates[];
	private int cellWidth;
	/**
	 * Cell that sits over the pressed key.
	 */
	private int selectedIndex;
	/**
	 * Stays 0 in this class; lastIndex is candidateCount - 1.
	 */
	private int firstIndex;
	private int lastIndex;
	private boolean hasLeading = false;
	/**
	 * True when the finger stayed near the key row, so the base glyph is the selection instead of
	 * a hint cell.
	 */
	private boolean raised;
	private int halfCellWidth;
	/**
	 * Hovered punctuation cell, or -1 for none.
	 */
	private int hoverIndex = -1;
	private android.graphics.Typeface typeface;

	public HintZoomView2D(Context context, MinuumKeyboardService inputMethod,
			FeedbackController feedbackControllerTop, ThemeCatalog theme) {

		super(
			context,
			inputMethod,
			feedbackControllerTop,
			theme,
			BuildFlags.isWatch ? 
				R.layout.ime_zoom_view_2d_watch
			:
				R.layout.ime_zoom_view_2d
		);
		
		// getContentView2 is read inside bindViews, so this runs after the base constructor has
		// set the layout.
		bindViews(theme);

		typeface = theme.getLightTypeface();
	}
	
	/**
	 * Each lookup array holds eight cells, the same as the cap on candidates and the fixed loops
	 * of 8 elsewhere.
	 */
	void bindViews(ThemeCatalog theme) {
		contentLayout = getContentView2();

		hintLettersView = contentLayout.findViewById(R.id.hint_letters_2d);
		hintPunctsView = contentLayout.findViewById(R.id.hint_puncts_2d);
		
		ViewUtils.setBackgroundCompat(hintLettersView, theme.getHintBackground());
		ViewUtils.setBackgroundCompat(hintPunctsView, theme.getHintBackground());

		letterViews = new TextView[] {
			(TextView)contentLayout.findViewById(R.id.hint_letter0_2d),
			(TextView)contentLayout.findViewById(R.id.hint_letter1_2d),
			(TextView)contentLayout.findViewById(R.id.hint_letter2_2d),
			(TextView)contentLayout.findViewById(R.id.hint_letter3_2d),
			(TextView)contentLayout.findViewById(R.id.hint_letter4_2d),
			(TextView)contentLayout.findViewById(R.id.hint_letter5_2d),
			(TextView)contentLayout.findViewById(R.id.hint_letter6_2d),
			(TextView)contentLayout.findViewById(R.id.hint_letter7_2d)
		};
		
		punctViews = new TextView[] {
			(TextView)contentLayout.findViewById(R.id.hint_punct0_2d),
			(TextView)contentLayout.findViewById(R.id.hint_punct1_2d),
			(TextView)contentLayout.findViewById(R.id.hint_punct2_2d),
			(TextView)contentLayout.findViewById(R.id.hint_punct3_2d),
			(TextView)contentLayout.findViewById(R.id.hint_punct4_2d),
			(TextView)contentLayout.findViewById(R.id.hint_punct5_2d),
			(TextView)contentLayout.findViewById(R.id.hint_punct6_2d),
			(TextView)contentLayout.findViewById(R.id.hint_punct7_2d)
		};

		shadowView = (ZoomViewShadow2D)contentLayout.findViewById(R.id.shadow_2d);
		
		emptyViews = new TextView[] {
			(TextView)contentLayout.findViewById(R.id.hint_empty0_2d),
			(TextView)contentLayout.findViewById(R.id.hint_empty1_2d),
			(TextView)contentLayout.findViewById(R.id.hint_empty2_2d),
			(TextView)contentLayout.findViewById(R.id.hint_empty3_2d),
			(TextView)contentLayout.findViewById(R.id.hint_empty4_2d),
			(TextView)contentLayout.findViewById(R.id.hint_empty5_2d),
			(TextView)contentLayout.findViewById(R.id.hint_empty6_2d),
			(TextView)contentLayout.findViewById(R.id.hint_empty7_2d)
		};
	}
	
	private void layoutHints(TouchTrace touchTrace) {
		hintLettersView.setVisibility(View.VISIBLE);
		hintPunctsView.setVisibility(View.VISIBLE);
		Button2 keyDown = touchTrace.getPressedKey();
		baseCandidate = keyDown.getGlyph();
		Glyph leadingGlyph = keyDown.getShiftGlyph();
		Glyph children[] = baseCandidate.getChildren();
		hasLeading = leadingGlyph != null;
		// Children plus one for the shift glyph, capped at eight cells; for example 9 children
		// plus a shift glyph gives 10, capped to 8.
		int candidateCount = children.length + (hasLeading ? 1 : 0);
		int maxCandidates = 8;
		candidateCount = Math.min(candidateCount, maxCandidates);
		candidates = new Glyph[candidateCount];
		
		// Both edges are inclusive, so a key from 100 to 179 is 80 px wide.
		int keyWidth = keyDown.rightPx - keyDown.leftPx + 1;

		// A cell is at least 110% of the width of column 1 (integer math, 90 gives 99) and never
		// narrower than the key.
		int minCellWidth = service.getInputController().getPrimaryKeyboardView().getColumnWidth(1) * 110 / 100;
		cellWidth = Math.max(minCellWidth, keyWidth);
		halfCellWidth = cellWidth / 2;
		int glyphViewWidth = service.getInputController().getPrimaryKeyboardView().getWidth();

		// Left edge of a cell centred on the key; for a key at 100 that is 80 wide, with a cell of
		// 99: 100 - 19/2 = 91.
		int pressedKeyLeft = keyDown.leftPx - (cellWidth - keyWidth) / 2;
		int viewRight = cellWidth + pressedKeyLeft;
		// A cell that would run past the keyboard's right edge is narrowed to end there.
		// halfCellWidth keeps the width computed above.
		if(viewRight > glyphViewWidth) {
			cellWidth = glyphViewWidth - pressedKeyLeft;
		}

		firstIndex = 0;
		lastIndex = firstIndex + candidateCount - 1;
		// Puts the shift glyph mid-row; with 5 children plus the shift glyph that gives (6 - 1) /
		// 2 = 2.
		selectedIndex = (candidateCount - (hasLeading ? 1 : 0)) / 2;
		
		if(hasLeading) {
			// Move the center cell so that the hint row stays inside the keyboard
			if(pressedKeyLeft - cellWidth * (selectedIndex - firstIndex) < 0) {
				selectedIndex = (pressedKeyLeft - 0) / cellWidth;
			}
			else if(pressedKeyLeft + cellWidth * (lastIndex - selectedIndex + 1) > glyphViewWidth) {
				selectedIndex = candidateCount - (glyphViewWidth - pressedKeyLeft) / cellWidth;
			}
			
			int leftmostSpotBlocked = (pressedKeyLeft
				- cellWidth * (selectedIndex - firstIndex)
			);
			int rightmostSpotBlocked = (pressedKeyLeft
				+ cellWidth * (lastIndex - selectedIndex + 1)
			);
			
			// A second nudge: when under one cell of margin stays on one side and the other side
			// has room for two more cells, the row shifts one cell toward that side.
			if(leftmostSpotBlocked - cellWidth < 0) {
				if((rightmostSpotBlocked 
					+ cellWidth * 2)
						<= glyphViewWidth 
					&&
					selectedIndex > firstIndex
				) {
					--selectedIndex;
				}
			}
	
			else if(rightmostSpotBlocked + cellWidth > glyphViewWidth) {
				if((leftmostSpotBlocked 
					- cellWidth * 2
					) >= 0 
					&&
					selectedIndex < lastIndex
				) {
					++selectedIndex;
				}
			}
		}
		
		// In-range letter and empty cells are INVISIBLE rather than GONE except at the centre, so
		// they keep their width and the centre cell stays aligned; out-of-range cells take no
		// space.
		for(int i=0; i<maxCandidates; ++i) {
			if(i >= firstIndex && i <= lastIndex) {
				letterViews[i].setVisibility(
					i == selectedIndex ? View.VISIBLE : View.INVISIBLE
				);
				emptyViews[i].setVisibility(
					i == selectedIndex ? View.VISIBLE : View.INVISIBLE
				);
				punctViews[i].setVisibility(hasLeading ? View.VISIBLE : View.INVISIBLE);
				// Clears any hover highlight left on the cell from an earlier press.
				ViewUtils.setBackgroundCompat(punctViews[i], null);
			}
			else {
				letterViews[i].setVisibility(View.GONE);
				emptyViews[i].setVisibility(View.GONE);
				punctViews[i].setVisibility(View.GONE);
			}
		}
		ViewUtils.setBackgroundCompat(hintLettersView, null);
		if(!hasLeading) {
			ViewUtils.setBackgroundCompat(hintPunctsView, null);
		}

		// Cells left of the centre take children in order, the centre takes the shift glyph, and
		// the rest take the following children. For centre 2 and children a to e the row reads a b
		// shift c d e.
		if(hasLeading) {
			for(int i=firstIndex; i<=lastIndex; ++i) {
				Glyph letter;
				if(i < selectedIndex) {
					letter = children[i-firstIndex];
				} else {
					if(i == selectedIndex) {
						letter = leadingGlyph;
					} else {
						letter = children[i-firstIndex-1];
					}
				}
				candidates[i-firstIndex] = letter;
				TextView punctView = punctViews[i];
				punctView.setTypeface(typeface);
				// Labels are upper-cased in the current locale while caps is on, unless the
				// glyph's def reports active. A null label is passed through unchanged.
				if(service.getInputController().getCapsState() != CapsState.NONE && !letter.getDef().isActive()) {
					String letterLabel = letter.getLabel();
					if(letterLabel != null) {
						letterLabel = letterLabel.toUpperCase(
							LocaleSettings.instance.getLocale()
						);
					}
					punctView.setText(letterLabel);
				} else {
					punctView.setText(letter.getLabel());
				}
			}
		}
		TextView centerView = letterViews[selectedIndex];
		centerView.setTypeface(typeface);
		if(service.getInputController().getCapsState() != CapsState.NONE && !baseCandidate.getDef().isActive()) {
			String baseLabel = baseCandidate.getLabel();
			if(baseLabel != null) {
				baseLabel = baseLabel.toUpperCase(
					LocaleSettings.instance.getLocale()
				);
			}
			centerView.setText(baseLabel);
		} else {
			centerView.setText(baseCandidate.getLabel());
		}
	}

	@Override
	public void show(TouchTrace touchTrace, Point position) {
		// Cell width and indexes are refreshed for the new key before the base class show runs.
		layoutHints(touchTrace);
		super.show(touchTrace, position);
	}

	/**
	 * Only clears the hover; the selection is evaluated in handleSelection.
	 */
	public void update(TouchTrace touchTrace) {
		hoverIndex = -1;
	}

	/**
	 * When raised, every punctuation cell except the centre one is hidden, and the centre one gets
	 * the raised background. Otherwise all cells in range are shown without a background. Text
	 * colour is reset on each pass.
	 */
	public void updateHintColors() {
		for(int i=firstIndex; i<=lastIndex; ++i) {
			if(i != selectedIndex && raised) {
				punctViews[i].setVisibility(View.INVISIBLE);
			} else {
				if(raised) {
					ViewUtils.setBackgroundCompat(punctViews[i], getTheme().getRaisedHintBackground());
				} else {
					ViewUtils.setBackgroundCompat(punctViews[i], null);
				}
				punctViews[i].setVisibility(View.VISIBLE);
			}
			punctViews[i].setTextColor(getTheme().getTheme().getTextColor());
		}
	}

	@Override
	protected void populateZoom() {
	}

	@Override
	public void onTouchUp(TouchTrace touchTrace, Point point) {
		handleSelection(touchTrace, point);
	}

	@Override
	public boolean handleSelection(TouchTrace touchTrace, Point point) {
		boolean result = true;
		
		if(!isShowing()) {
			return result;
		}

		Button2 keyDown = touchTrace.getPressedKey();
		if(keyDown.getShiftGlyph() == null) return result;
		
		cancelPendingHide();

		// Screen y grows downward, so this holds while the finger is no more than 30 px above the
		// key's top. When it does not hold, the trace is marked cancelled.
		boolean raiseBaseCandidate = (point.y >= keyDown.topPx - 30 || !hasLeading)
			&& !touchTrace.isHandled();
		if(!raiseBaseCandidate) {
			touchTrace.setCancelled(true);
		}

		// Filler and row height are 40 dp, or 50 dp with tall hints, rounded to px; at density
		// 2.625, 40 dp gives (int)(105 + 0.5) = 105.
		final float FILLER_HEIGHT_DIPS_DECIMAL = 40f;
		
		float FILLER_HEIGHT_DIPS_DECIMAL_2 = FILLER_HEIGHT_DIPS_DECIMAL;
		if(service.getInputController().useTallHints()) {
			FILLER_HEIGHT_DIPS_DECIMAL_2 = 50f;
		}

		boolean cancel = false;
		float densityZoomView = service.getResources().getDisplayMetrics().density;
		if(raiseBaseCandidate) {
			// Raised: the filler above takes the height and the filler below collapses.
			raised = true;
			contentLayout.findViewById(R.id.hintfillerview_2d).setLayoutParams(
				new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int)(densityZoomView * FILLER_HEIGHT_DIPS_DECIMAL_2 + 0.5f)
				)
			);
			contentLayout.findViewById(R.id.hintfillerviewbelow_2d).setLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0)
			);
			hintPunctsView.setLayoutParams(
				new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int)(densityZoomView * FILLER_HEIGHT_DIPS_DECIMAL_2 + 0.5f)
				)
			);
			
			hoverIndex = -1;
			// Accepts x within one cell centred on the key, plus half a cell each side; for key
			// 100 to 179 and cell 99 the range is 90 to 189, widened by 49 to 41 to 238.
			int leftEdgeLeading = (keyDown.leftPx + keyDown.rightPx) / 2
				- cellWidth / 2;
			int rightEdgeLeading = leftEdgeLeading + cellWidth;
			
			if(point.x >= leftEdgeLeading - halfCellWidth && point.x <= rightEdgeLeading + halfCellWidth) {
				for(int i=0; i<8; ++i) {
					punctViews[i].setGravity(android.view.Gravity.CENTER);
				}
			}
			else {
				cancel = true;
			}
		} else {
			raised = false;
			// A handled trace keeps the filler above; otherwise the space moves below the rows.
			if(touchTrace.isHandled()) {
				contentLayout.findViewById(R.id.hintfillerview_2d).setLayoutParams(
					new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						(int)(densityZoomView * FILLER_HEIGHT_DIPS_DECIMAL_2 + 0.5f)
					)
				);
				contentLayout.findViewById(R.id.hintfillerviewbelow_2d).setLayoutParams(
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0)
				);
			} else {
				contentLayout.findViewById(R.id.hintfillerview_2d).setLayoutParams(
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0)
				);
				contentLayout.findViewById(R.id.hintfillerviewbelow_2d).setLayoutParams(
					new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						(int)(densityZoomView * FILLER_HEIGHT_DIPS_DECIMAL_2 + 0.5f)
					)
				);
			}
			hintPunctsView.setLayoutParams(
				new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int)(densityZoomView * FILLER_HEIGHT_DIPS_DECIMAL_2 + 0.5f)
				)
			);
			// Row edges follow the same layout as computePosition: the key centre, less half a
			// cell, less the cells before the centre one.
			int leftEdgeLeading = (keyDown.leftPx + keyDown.rightPx) / 2
				- cellWidth / 2
				- cellWidth * (selectedIndex - firstIndex);
			int rightEdgeLeading = leftEdgeLeading + cellWidth * (lastIndex
				- firstIndex + 1);

			if(point.x >= leftEdgeLeading - halfCellWidth 
				&& point.x
					<= rightEdgeLeading + halfCellWidth) {
				// Offset divided by cell pitch, clamped because the half-cell tolerance reaches
				// past the end cells. With left 0, cell 99 and 6 cells: x = 250 gives 2 and x =
				// 620 gives 6, clamped to 5. Division truncates toward zero, so x = -30 gives 0.
				hoverIndex = (point.x - leftEdgeLeading) / ((rightEdgeLeading
					- leftEdgeLeading) / (lastIndex - firstIndex + 1));
				if(hoverIndex < firstIndex) hoverIndex = firstIndex;
				else if(hoverIndex > lastIndex) hoverIndex = lastIndex;
				for(int i=0; i<8; ++i) {
					punctViews[i]
						.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
				}
			}
			else {
				hoverIndex = -1;
				cancel = true;
			}
		}

		// The touch left the row: both rows are hidden and the key's area is redrawn.
		if(cancel) {
			hintLettersView.setVisibility(View.GONE);
			hintPunctsView.setVisibility(View.GONE);
			service.getInputController().getPrimaryKeyboardView().invalidate(keyDown.leftPx, keyDown.topPx, keyDown.rightPx, keyDown.bottomPx);
		}

		else {
			ViewUtils.setBackgroundCompat(letterViews[selectedIndex],
				raised ? getTheme().getKeyBackgroundHighlighted() : getTheme().getKeyBackground());
			ViewUtils.setBackgroundCompat(
				emptyViews[selectedIndex], 
				hoverIndex == selectedIndex ? 
					getTheme().getKeyBackgroundHighlighted() 
				: 
					getTheme().getKeyBackground()
			);

			// Unraised rows use the left or right hint background when the centre cell is an end
			// cell, and the plain one otherwise or for a single cell.
			if(hasLeading) {
				if(raised) {
					ViewUtils.setBackgroundCompat(hintPunctsView, null);
				} else {
					hintPunctsView.setVisibility(View.VISIBLE);
					if(firstIndex == lastIndex) {
						ViewUtils.setBackgroundCompat(hintPunctsView, getTheme().getHintBackground());
					} else if(selectedIndex == firstIndex) {
						ViewUtils.setBackgroundCompat(hintPunctsView, getTheme().getHintBackgroundLeft());
					} else if(selectedIndex == lastIndex) {
						ViewUtils.setBackgroundCompat(hintPunctsView, getTheme().getHintBackgroundRight());
					} else {
						ViewUtils.setBackgroundCompat(hintPunctsView, getTheme().getHintBackground());
					}
				}
			}

			letterViews[selectedIndex].setTextColor(raised
				? getTheme().getTheme().getHighlightTextColor()
				: getTheme().getTheme().getTextColor());

			if(hasLeading) {
				// Colours are reset first, then the hovered cell is highlighted, using the centre
				// variant if it is the shift glyph's cell.
				updateHintColors();
				if(hoverIndex != -1 && !raised) {
					punctViews[hoverIndex].setTextColor(getTheme().getTheme().getHighlightTextColor());
					ViewUtils.setBackgroundCompat(
						punctViews[hoverIndex], 
						hoverIndex == selectedIndex ? 
							getTheme().getCenterHintHighlight() 
						: 
							getTheme().getHintHighlight()
					);
					punctViews[hoverIndex].setTextColor(getTheme().getTheme().getHighlightTextColor());
				}
			}
			// In this branch hoverIndex has been clamped into range whenever raised is false, so
			// the candidates lookup has a valid index.
			touchTrace.setKeyGroup(
					raised ? baseCandidate : candidates[hoverIndex], -1);
			setContentView(contentLayout);
			// The key is drawn only while raised; changing that state redraws both the shadow and
			// the key area.
			if(keyDown.isVisible() != raised) {
				keyDown.setVisible(raised);
				shadowView.invalidate();
				service.getInputController().getPrimaryKeyboardView().invalidate(
					keyDown.leftPx, 
					keyDown.topPx, 
					keyDown.rightPx, 
					keyDown.bottomPx
				);
			}
		}
		
		result = !cancel;
		
		return result;
	}

	@Override
	protected void computePosition(Point targetPosition) {
		Button2 key = currentSelection.getPressedKey();

		ViewGroup.LayoutParams params = shadowView.getLayoutParams();

		int viewHeight = params.height;

		// Shadow height is 10 px plus 20% of the key height; a key 150 tall gives 40.
		int hintHeight = 10 + (key.bottomPx - key.topPx) * 2 / 10;

		// Extra height of the popup beyond its shadow, measured before the shadow is resized.
		int normalHeightDeltaDueToShadow = super.getHeight() - viewHeight;

		// Places the centre cell over the key by shifting left by half a cell plus one cell per
		// cell before it.
		targetPosition.x = (key.leftPx + key.rightPx) / 2 - cellWidth / 2
				- cellWidth * (selectedIndex - firstIndex);
		if(viewHeight != hintHeight) {
			params.height = hintHeight;
			shadowView.setLayoutParams(params);
		}
		// Puts the shadow top hintHeight - 10 px above the key top; for key top 500 and hint 40
		// the shadow spans 470 to 500.
		targetPosition.y = key.topPx
				- normalHeightDeltaDueToShadow 
				- hintHeight
				+ 10;
		key.setVisible(raised);
		int leftPx = (key.leftPx + key.rightPx) / 2 - cellWidth / 2;
		int shadowWidth = cellWidth;
		int rightPx = leftPx + shadowWidth;
		shadowView.configure(
			service, 
			getTheme(), 
			leftPx, 
			rightPx, 
			normalHeightDeltaDueToShadow + targetPosition.y, 
			key.topPx, 
			key
		);
	}

	@Override
	public void prepareZoom() {
		// A zero height means the view has not been sized yet, so it must be resized even if no
		// width changes.
		boolean resized = super.getHeight() == 0;

		for(int i=0; i<8; ++i) {
			if(letterViews[i].getLayoutParams().width != cellWidth) {
				// The letter, empty and punctuation cells of one column always get the same width,
				// which keeps the rows aligned.
				letterViews[i].getLayoutParams().width = cellWidth;
				emptyViews[i].getLayoutParams().width = cellWidth;
				punctViews[i].getLayoutParams().width = cellWidth;
				resized = true;
			}
		}

		resizeToContent(resized);
	}

	@Override
	protected void hideNow() {

		// Text colours are cleared before the backgrounds are dropped and the view fades.
		onZoomDismissed();

		ViewUtils.setBackgroundCompat(hintLettersView, null);
		ViewUtils.setBackgroundCompat(hintPunctsView, null);
		
		if(!AppSettings.isEnableAnimation()) {
			// Without animation the fade step is skipped and the finish runs at once; otherwise a
			// 100 ms fade runs.
			finishHide(false);
		} else {
			finishHide(true);
		}
	}

	private void finishHide(boolean animate) {
		if(animate) {
			fadeOut(getContentView2(), 100);
		} else {
			onFadeFinished(false);
		}
	}

	@Override
	public void onZoomDismissed() {

		// Colour 0 is fully transparent, which hides the labels that handleSelection coloured.
		letterViews[selectedIndex].setTextColor(0);
		if(hoverIndex != -1) {
			punctViews[hoverIndex].setTextColor(0);
		}
	}

	@Override
	public void reveal() {

	}

	@Override
	public void hide() {
	}
}
