/*
 * Shows a horizontally scrolling strip of up to ten suggestions from a SuggestionList, with
 * optional debug score and note columns and separators between slots. attach must run first: it
 * binds the service, theme and gesture detector and collects fixed pools of child views by
 * resource id. setCandidates, setBlank, selection changes and size changes all funnel into
 * refresh, which shows, hides and styles each slot. It then calls layoutCandidates to set minimum
 * widths and horizontal text squeezing. Touches are gated by the tutorial's KeyEnabledController,
 * taps select a candidate through the InputController, and long presses offer to remove the word.
 */
package com.zenvibex.minuum.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvibex.minuum.AppPreference;
import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.BoolSetting;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.minuum.tutorial.KeyEnabledController;
import com.zenvibex.minuum.tutorial.TutorialKey;
import com.zenvibex.minuum.ui.theme.ThemeBase;
import com.zenvibex.minuum.ui.theme.ThemeCatalog;
import com.zenvibex.minuumfree.R;
import com.zenvibex.prediction.SuggestionCandidate;
import com.zenvibex.prediction.SuggestionList;

import java.util.ArrayList;
import java.util.List;

public class CandidatesView extends HorizontalScrollView implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
	/**
	 * Ten ids per column; index i in every array and list here refers to the same slot, so these
	 * arrays must keep the same length and order.
	 */
	private static final int[] candidateContainerIds = { R.id.candidate_text_container_1, R.id.candidate_text_container_2, R.id.candidate_text_container_3,
		R.id.candidate_text_container_4, R.id.candidate_text_container_5, R.id.candidate_text_container_6, R.id.candidate_text_container_7,
		R.id.candidate_text_container_8, R.id.candidate_text_container_9, R.id.candidate_text_container_10};

	private static final int[] candidateIds = {R.id.candidate_1, R.id.candidate_2, R.id.candidate_3, R.id.candidate_4,
			R.id.candidate_5, R.id.candidate_6, R.id.candidate_7, R.id.candidate_8, R.id.candidate_9, R.id.candidate_10};
	private static final int[] scoreAIds = {R.id.candidate_score_a_1, R.id.candidate_score_a_2, R.id.candidate_score_a_3, 
		R.id.candidate_score_a_4, R.id.candidate_score_a_5, R.id.candidate_score_a_6, R.id.candidate_score_a_7, 
		R.id.candidate_score_a_8, R.id.candidate_score_a_9, R.id.candidate_score_a_10};
	private static final int[] scoreBIds = {R.id.candidate_score_b_1, R.id.candidate_score_b_2, R.id.candidate_score_b_3, 
		R.id.candidate_score_b_4, R.id.candidate_score_b_5, R.id.candidate_score_b_6, R.id.candidate_score_b_7, 
		R.id.candidate_score_b_8, R.id.candidate_score_b_9, R.id.candidate_score_b_10};
	private static final int[] scoreCIds = {R.id.candidate_score_c_1, R.id.candidate_score_c_2, R.id.candidate_score_c_3, 
		R.id.candidate_score_c_4, R.id.candidate_score_c_5, R.id.candidate_score_c_6, R.id.candidate_score_c_7, 
		R.id.candidate_score_c_8, R.id.candidate_score_c_9, R.id.candidate_score_c_10};
	private static final int[] langIds = {R.id.candidate_lang_1, R.id.candidate_lang_2, R.id.candidate_lang_3,
		R.id.candidate_lang_4, R.id.candidate_lang_5, R.id.candidate_lang_6, R.id.candidate_lang_7, R.id.candidate_lang_8,
        R.id.candidate_lang_9, R.id.candidate_lang_10};
	/**
	 * Nine separators: separator i-1 sits before slot i, so slot 0 has none.
	 */
	private static final int[] separatorIds = {R.id.separator_1, R.id.separator_2, R.id.separator_3, R.id.separator_4,
			R.id.separator_5, R.id.separator_6, R.id.separator_7, R.id.separator_8, R.id.separator_9};

	/**
	 * Set by setCandidates, which substitutes an empty list for null; refresh and layoutCandidates
	 * read it directly, so it must be set before either runs.
	 */
	SuggestionList candidates;

	private MinuumKeyboardService service;

	InputController inputState;
	private ThemeCatalog theme;

	private GradientDrawable highlightBackground;

	private int highlightColor;
	private int textColor;
	private int selectedColor;
	private int dimColor;
	private int separatorColor;
	@SuppressWarnings("UnusedDeclaration")
	private boolean flag;
	private Typeface typeface;
	private boolean showSeparators;

	private SwipeGestureDetector gestureHandler;

	private View spinnerContainer;
	private ProgressBar spinner;

	/**
	 * Raw lists filled in attach, parallel to the id arrays above; elements are cast to View or
	 * TextView where they are read.
	 */
	private List candidateContainers;
	private List candidateViews;
	private List candidateScoreA;
	private List candidateScoreB;
	private List candidateScoreC;
	private List candidateLangs;
	private List separators;
	/**
	 * blank hides every slot whatever the candidate count; highlightEnabled decides whether the
	 * selected index gets selected styling.
	 */
	private boolean blank;
	private boolean highlightEnabled;

	/**
	 * Only creates empty view lists and default flags; the child views themselves are looked up
	 * later in attach.
	 */
	public CandidatesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        candidateContainers = new ArrayList();
		candidateViews = new ArrayList();
		candidateScoreA = new ArrayList();
		candidateScoreB = new ArrayList();
		candidateScoreC = new ArrayList();
		candidateLangs = new ArrayList();
		separators = new ArrayList();
		highlightEnabled = true;
		flag = false;
		blank = false;
	}

	public CandidatesView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CandidatesView(Context context) {
		this(context, null, 0);
	}
	
	/**
	 * Must run before refresh, touch handling or applyTheme, since those use theme, service,
	 * spinner and the view lists set here.
	 */
	public void attach(MinuumKeyboardService service, ThemeCatalog themeCatalog) {
		theme = themeCatalog;
		this.service = service;
		inputState = service.getInputController();

		gestureHandler = new SwipeGestureDetector(this.service, new GestureDetector.SimpleOnGestureListener(), getHandler());
		gestureHandler.start(inputState, this);

		showSeparators = true;
		spinnerContainer = findViewById(R.id.candidates_spinner_container);
		spinner = (ProgressBar) findViewById(R.id.candidates_spinner);
		this.applyTheme(false);

		typeface = theme.getLightTypeface();
		setOnTouchListener(this);

		for (int id : candidateContainerIds) {
			candidateContainers.add(findViewById(id));
		}
		
		for (int id : candidateIds) {
			candidateViews.add((TextView) findViewById(id));
		}

		for (int id : scoreAIds) {
			candidateScoreA.add((TextView) findViewById(id));
		}

		for (int id : scoreBIds) {
			candidateScoreB.add((TextView) findViewById(id));
		}

		for (int id : scoreCIds) {
			candidateScoreC.add((TextView) findViewById(id));
		}

		for (int id : langIds) {
			candidateLangs.add((TextView) findViewById(id));
		}

		// Separators also get this view's touch listener, so touches that land between candidates
		// pass through the same tutorial gating.
		for (int id : separatorIds) {
            //noinspection ResourceType
            findViewById(id).setOnTouchListener(this);
			separators.add(findViewById(id));
		}

		// Candidate text views get a click listener (select), a long-click listener (removal
		// prompt) and a touch listener (tutorial gating).
		for (Object v : candidateViews) {
			TextView textView = (TextView) v;
			textView.setTypeface(typeface);
			textView.setOnClickListener(this);
			textView.setOnLongClickListener(this);
			textView.setOnTouchListener(this);
		}

		for (Object v : candidateScoreA) {
			TextView textView = (TextView) v;
			textView.setTypeface(typeface);
		}

		for (Object v : candidateScoreB) {
			TextView textView = (TextView) v;
			textView.setTypeface(typeface);
		}

		for (Object v : candidateScoreC) {
			TextView textView = (TextView) v;
			textView.setTypeface(typeface);
		}

		for (Object v : candidateLangs) {
			TextView textView = (TextView) v;
			textView.setTypeface(typeface);
		}
		MinuumLogger.instance.debug("init");
	}

	/**
	 * Acts on the loading spinner. True shows the spinner and hides every slot column and
	 * separator; false hides the spinner and rebuilds the slots through refresh. Each branch runs
	 * only on a change of state, so repeated calls with the same value do nothing.
	 */
	public void setCandidatesVisible(boolean visible) {
		if (visible && spinnerContainer.getVisibility() != View.VISIBLE) {
			spinnerContainer.setVisibility(VISIBLE);
			for (int i = 0; i < candidateViews.size(); i++) {
				View candidate = (View) candidateViews.get(i);
				if (candidate.getVisibility() != GONE) {
					candidate.setVisibility(GONE);
				}
				candidate = (View) candidateScoreA.get(i);
				if (candidate.getVisibility() != GONE) {
					candidate.setVisibility(GONE);
				}
				candidate = (View) candidateScoreB.get(i);
				if (candidate.getVisibility() != GONE) {
					candidate.setVisibility(GONE);
				}
				candidate = (View) candidateScoreC.get(i);
				if (candidate.getVisibility() != GONE) {
					candidate.setVisibility(GONE);
				}
				candidate = (View) candidateLangs.get(i);
				if (candidate.getVisibility() != GONE) {
					candidate.setVisibility(GONE);
				}
				if (i > 0) {
					candidate = (View) separators.get(i-1);
					if (candidate.getVisibility() != GONE) {
						candidate.setVisibility(GONE);
					}
				}
			}
			// The spinner container takes at least the strip's current measured width so the bar
			// keeps its size while the candidates are hidden.
			spinnerContainer.setMinimumWidth(getMeasuredWidth());
		} else if (!visible && spinnerContainer.getVisibility() != GONE) {
			spinnerContainer.setVisibility(GONE);
			// This cannot loop with refresh: when refresh calls back here with false, the spinner
			// is already GONE and this branch is skipped.
			refresh();
		}
	}

    /**
     * When the scroll view claims the touch as a scroll, swipe detection is suppressed and the
     * event is intercepted. Otherwise, if the tutorial allows mode-switch drags, the gesture
     * detector decides; with drags disabled nothing is intercepted.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        KeyEnabledController keyController = service.getInputController().getTutorial();
        boolean handled = false;
        
        if (super.onInterceptTouchEvent(event)) {
            // Switch off gesture detection
            gestureHandler.suppress();
            handled = true;
        } else if (keyController.isEnabled(TutorialKey.MODE_SWITCH_DRAG)) {
            return gestureHandler.onTouchEvent(event);
        }
        
        return handled;
    }

	/**
	 * Consumes the touch when the gesture detector handles an allowed mode-switch drag, or
	 * whenever the tutorial disables candidates, which blocks clicks and long clicks on the slots;
	 * false lets normal handling go on.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		KeyEnabledController keyController = service.getInputController().getTutorial();

		if (keyController.isEnabled(TutorialKey.MODE_SWITCH_DRAG)  && gestureHandler.onTouchEvent(event)) {
			return true;
		} else if (!keyController.isEnabled(TutorialKey.CANDIDATES)) {
			return true;
		}
		return false;
	}
	
	public void setBlank(boolean isBlank) {
		this.blank = isBlank;
		refresh();
	}
	
	public void onCandidatesChanged() {
		refresh();
	}

	public void onSelectionChanged(@SuppressWarnings("UnusedParameters") int selection) {
		// When the selection changes, we need to redraw highlights
		refresh();
	}

	/**
	 * Rebuilds every slot from candidates. Slots past the display count, or every slot when blank,
	 * are hidden with their columns and preceding separator. The rest get text, optional scores
	 * and colours chosen by selection and FONT_SIZE_BUMP_FOR_SELECT, and are made visible. Widths
	 * are then recomputed and the strip scrolls back to its start.
	 */
	public void refresh() {
        int i;
        
        MinuumLogger.instance.debug("refresh candidates");

		int displayCandidates = candidates.getCount();

		// Example: 7 candidates with THREE_CANDIDATES_ONLY give displayCandidates 3, so slots 3 to
		// 9 are hidden below.
		if (BoolSetting.THREE_CANDIDATES_ONLY.getValue() && candidates.getCount() > 3) {
			displayCandidates = 3;
		}

		// Any candidate to show hides the spinner first; with zero candidates the spinner is left
		// as it is.
		if (displayCandidates > 0) {
			setCandidatesVisible(false);
		}

		// Only the ten slots are walked, so candidates past the tenth are never shown.
		for (i = 0; i < candidateViews.size(); i++) {
			TextView textView = (TextView) candidateViews.get(i);
			TextView scoreA = (TextView) candidateScoreA.get(i);
			TextView scoreB = (TextView) candidateScoreB.get(i);
			TextView scoreC = (TextView) candidateScoreC.get(i);
			TextView lang = (TextView) candidateLangs.get(i);

			if (displayCandidates <= i || blank) {
				if (textView.getVisibility() != GONE) {
					textView.setVisibility(GONE);
				}

				if (scoreA.getVisibility() != GONE) {
					scoreA.setVisibility(GONE);
				}

				if (scoreB.getVisibility() != GONE) {
					scoreB.setVisibility(GONE);
				}

				if (scoreC.getVisibility() != GONE) {
					scoreC.setVisibility(GONE);
				}

				if (lang.getVisibility() != GONE) {
					lang.setVisibility(GONE);
				}

				if (i > 0) {
					View separator = (View) separators.get(i-1);
					if (separator.getVisibility() != GONE) {
						separator.setVisibility(GONE);
					}
				}
				continue;
			}
			
			
			SuggestionCandidate candidate = candidates.getItem(i);
			
			textView.setText(candidate.getText());
			if (AppSettings.isShowScores()) {
				// Debug columns show base-10 logarithms, e.g. a weight of 0.01 displays as -2.00,
				// and a value of zero formats as -Infinity.
				scoreA.setText(String.format("%.2f", Math.log10(candidate.getWeight())));
				scoreB.setText(String.format("%.2f", Math.log10(candidate.getWidth())));
				scoreC.setText(String.format("%.2f", Math.log10(candidate.getHeight())));
				lang.setText(candidate.getNote() + "/" + candidate.getRank());
			}

			// Selected slot: with the bump setting it grows to 25sp bold in the selected colour on
			// a clear background; without it, it stays 18sp in the plain text colour on the
			// rounded highlight drawable.
			if (i == candidates.getSelectedIndex() && highlightEnabled) {
				// Highlight
				if (BoolSetting.FONT_SIZE_BUMP_FOR_SELECT.getValue()) {
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
					textView.setTypeface(null, Typeface.BOLD);

					textView.setTextColor(selectedColor);
					scoreA.setTextColor(selectedColor);
					scoreB.setTextColor(selectedColor);
					scoreC.setTextColor(selectedColor);
					lang.setTextColor(selectedColor);
					textView.setBackgroundColor(Color.TRANSPARENT);
				} else {
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					textView.setTypeface(null, Typeface.NORMAL);

					textView.setTextColor(textColor);
					scoreA.setTextColor(textColor);
					scoreB.setTextColor(textColor);
					scoreC.setTextColor(textColor);
					lang.setTextColor(textColor);
					ViewUtils.setBackgroundCompat(textView, highlightBackground);
				}
			} else if (BoolSetting.FONT_SIZE_BUMP_FOR_SELECT.getValue()) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				textView.setTypeface(null, Typeface.NORMAL);

				textView.setTextColor(dimColor);
				scoreA.setTextColor(dimColor);
				scoreB.setTextColor(dimColor);
				scoreC.setTextColor(dimColor);
				lang.setTextColor(dimColor);
				textView.setBackgroundColor(Color.TRANSPARENT);
			} else  {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				textView.setTypeface(null, Typeface.NORMAL);

                // Preset candidates are never dimmed in this branch. Example: selected index 2
                // with highlighting on, so non-preset slot 0 dims while slot 1 keeps the selected
                // colour.
                boolean dim = false;
				// Non-preset candidates are dimmed when the first one is not the selection,
				// highlighting is off or nothing is selected.
				if (!candidate.isPreset()) {
					dim |= i == 0 && candidates.getSelectedIndex() != 0;
					dim |= !highlightEnabled;
					dim |= candidates.getSelectedIndex() < 0;
				}

				textView.setTextColor(dim ? dimColor : selectedColor);
				scoreA.setTextColor(dim ? dimColor : selectedColor);
				scoreB.setTextColor(dim ? dimColor : selectedColor);
				scoreC.setTextColor(dim ? dimColor : selectedColor);
				lang.setTextColor(dim ? dimColor : selectedColor);
				textView.setBackgroundColor(Color.TRANSPARENT);
			}

			// Make sure views are visible
			if (textView.getVisibility() != VISIBLE) {
				textView.setVisibility(VISIBLE);
			}

			if (AppSettings.isShowScores()) {
				if (scoreA.getVisibility() != VISIBLE) {
					scoreA.setVisibility(VISIBLE);
				}
	
				if (scoreB.getVisibility() != VISIBLE) {
					scoreB.setVisibility(VISIBLE);
				}
	
				if (scoreC.getVisibility() != VISIBLE) {
					scoreC.setVisibility(VISIBLE);
				}
	
				if (lang.getVisibility() != VISIBLE) {
					lang.setVisibility(VISIBLE);
				}
			}
			
			// Separator i-1 is shown before each visible slot after the first, if separators are
			// on.
			if (i > 0 && showSeparators) {
				View separator = (View) separators.get(i-1);
				if (separator.getVisibility() != VISIBLE) {
					separator.setVisibility(VISIBLE);
				}
			}
		}
		
		// Widths depend on the text just set, so layout runs after it; scrollTo(0,0) brings the
		// first candidate back into view.
		remeasure();
		invalidate();
		scrollTo(0,0);
	}
	
	/**
	 * Re-applies widths from the last measured width, since refresh runs outside a measure pass.
	 */
	void remeasure() {
		layoutCandidates(getMeasuredWidth());
	}

    /**
     * Sets minimum widths in two passes. Preset items first get twice their text width, or an even
     * share of the strip for fixed emoji next-word lists. Regular items then split the width the
     * presets left, taking at least a fifth of the strip each, with text squeezed horizontally to
     * fit but not below 66%. Returns early while the view is unmeasured.
     */
    void layoutCandidates(int availableWidth) {
		int pixelPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics());
        int presetWidth;
        
		if (getMeasuredWidth() == 0) {
			return; //Don't measure if view hasn't been put on screen
		}

		// A 5dp margin is taken off the width before it is shared out.
		availableWidth -= pixelPadding;

		int displayCandidates = candidates.getCount();
		if (BoolSetting.THREE_CANDIDATES_ONLY.getValue() && candidates.getCount() > 3) {
			displayCandidates = 3;
		}

		// Capped at the slot count so the share for regular items is computed only over slots that
		// exist.
		if (displayCandidates > candidateViews.size()) {
			displayCandidates = candidateViews.size();
		}

        presetWidth = 0;
        int presetcandidates = 0;
		// First pass, let's measure and adjust the preset bar items.
		for (int index = 0; index < candidateViews.size(); index++) {
			// getItem is called for every slot, including ones past the candidate count; those are
			// skipped by the index check before the item is used.
			SuggestionCandidate suggestionCandidate = candidates.getItem(index);
			TextView candidateView = (TextView) candidateViews.get(index);
			if (index >= displayCandidates || (BoolSetting.THREE_CANDIDATES_ONLY.getValue() && index >= 3)) {
                continue;
            }

			if (!suggestionCandidate.isPreset()) {
                continue;
            }

            candidateView.setTextScaleX(1.0f);

            float textWidth = candidateView.getPaint().measureText(candidateView.getText().toString());

            int minWidth;

            // Example: a fixed emoji list of 5 items with 1000px available gives each preset max(2
            // x its text width, 200px).
            if (candidates.isFixed() && AppPreference.NEXT_WORD_PREDICTIONS.getValue().equals("emoji")) {
				minWidth = (int) Math.max(textWidth * 2, (1f / (float)displayCandidates * availableWidth));
            } else {
            	minWidth = (int) (textWidth * 2);
            }

            candidateView.setMinWidth(minWidth);
            candidateView.setMinimumWidth(minWidth);

			// With word_emoji predictions, only the first preset's width counts toward
			// presetWidth; otherwise every preset's width is summed.
			if (presetcandidates == 0 || !AppPreference.NEXT_WORD_PREDICTIONS.getValue().equals("word_emoji")) {
				presetWidth += minWidth;
			}

            ++presetcandidates;
		}

		// Second pass, let's measure and adjust the regular candidate bar items.
		for (int index = 0; index < candidateViews.size(); index++) {
			SuggestionCandidate suggestionCandidate = candidates.getItem(index);
			TextView candidateView = (TextView) candidateViews.get(index);
			if (index >= displayCandidates || (BoolSetting.THREE_CANDIDATES_ONLY.getValue() && index >= 3)) {
                continue;
            }
			
			if (suggestionCandidate.isPreset()) {
                continue;
            }

            candidateView.setTextScaleX(1.0f);
            float textWidth = candidateView.getPaint().measureText(candidateView.getText().toString());

            // We want to fit all of the candidates to the screen, no matter how many there are.
            // They will be scaled in an unequal proportion, i.e. some will be resized more than others.
            int minWidth = (int) Math.max(availableWidth * 0.2f, (availableWidth - presetWidth) / (displayCandidates - presetcandidates));
            candidateView.setMinWidth(minWidth);
            candidateView.setMinimumWidth(minWidth);

            // Example: 300px of text in a 233px slot gives a scale of 0.78; 500px of text would
            // give 0.47, which is raised to the 0.66 floor, so very long words can still exceed
            // the slot.
            float scaleMultiplier = ((float)minWidth / textWidth);

            if (scaleMultiplier < 0.66f) {
				scaleMultiplier = 0.66f;
			}

            // This checks if we need to scale the text at all.
            if (textWidth > minWidth) {
                candidateView.setTextScaleX(scaleMultiplier);
            }
		}
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * A null list is replaced with an empty SuggestionList so refresh and layout never see null.
	 */
	public void setCandidates(SuggestionList candidates) {
		if (candidates == null) {
			this.candidates = new SuggestionList();
		} else {
			this.candidates = candidates;
		}
        
		refresh();
	}

    /**
     * Zero width means the view is not laid out yet; refresh waits until a real width arrives.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (w != 0) {
			MinuumLogger.instance.debug("onsizedchange");
			refresh();
        }
    }

	/**
	 * Widths are set from the incoming width spec before super measures, so the new minimum widths
	 * apply in this same pass.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		layoutCandidates(MeasureSpec.getSize(widthMeasureSpec));

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		MinuumLogger.instance.debug("onmeasure");
	}

	/**
	 * Ignored while the tutorial disables candidates. The tapped slot's index goes to the
	 * InputController. When a preset in a fixed list is tapped, the strip first scrolls to the
	 * container of the first preset item.
	 */
	@Override
	public void onClick(View v) {
		KeyEnabledController keyController = service.getInputController().getTutorial();

		if (keyController.isEnabled(TutorialKey.CANDIDATES)) {
			int index = candidateViews.indexOf(v);
            SuggestionCandidate candidate = candidates.getItem(index);

			if (candidates.isFixed() && candidate != null && candidate.isPreset()) {
				int presetIndex = 0;
				for (int i = 0; i < candidates.getCount(); i++) {
					if (candidates.getItem(i).isPreset()) {
						presetIndex = i;
						break;
					}
				}
				// Scrolls only forward, never back to the left.
				int scrollPosition = ((View) candidateContainers.get(presetIndex)).getLeft();
				if (scrollPosition > getScrollX()) {
					smoothScrollTo(scrollPosition, 0);
				}
			}

			service.getInputController().onCandidateSelected(index);
		}
	}

	/**
	 * Offers to remove the long-pressed word from the dictionary through a dialog; it returns
	 * false without a dialog for punctuation lists or when the tutorial disables candidates.
	 */
	@Override
	public boolean onLongClick(View v) {
		KeyEnabledController keyController = service.getInputController().getTutorial();

		if (keyController.isEnabled(TutorialKey.CANDIDATES)) {
			MinuumLogger.instance.debug("LONG CLICK");
			final TextView candidateView = (TextView) v;
			final String candidate = candidateView.getText().toString();
			if (candidates.isPunctuation()) { //Cannot delete a punctuation
				return false;
			}
			AlertDialog.Builder dialogBuilder = ViewUtils.createAlertBuilder(service.getBaseContext());
			dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Remove the word \"" + candidate + "\" from your dictionary?")
					.setPositiveButton("Remove!", new CandidateRemoveListener(this, candidate, candidateView))
					.setNegativeButton("Cancel", null);
	
			final AlertDialog dialog = dialogBuilder.create();
			// An input method has no activity window, so the dialog is tied to the keyboard view's
			// window token as an attached dialog.
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.token = service.getInputController().getKeyboardView().getWindowToken();
			lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;

			Display display = dialogWindow.getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int height = size.y;
	
			// Offsets the dialog using screen and keyboard height, e.g. a 1920px screen and a
			// 300px keyboard give y = 960 - 600 = 360.
			lp.y = height / 2 - service.getInputController().getKeyboardView().getHeight() * 2;
			dialogWindow.setAttributes(lp);
			dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			dialog.show();
			return true;
		}
		return false;
    }

	/**
	 * Only stores the flag; it takes effect at the next refresh.
	 */
	public void setHighlight(boolean highlight) {
		highlightEnabled = highlight;
  }

	@SuppressWarnings("deprecation")
	public void applyTheme(boolean refresh) {
		ThemeBase currentTheme = theme.getTheme();
		theme.getViewThemer().applyTo(this);
		spinner.getIndeterminateDrawable().setColorFilter(theme.getTheme().getHighlightColor(), PorterDuff.Mode.SRC_IN);
		spinner.getIndeterminateDrawable().setAlpha(200);

		highlightColor = currentTheme.getHighlightColor();
		textColor = currentTheme.getTextColor();
		dimColor = currentTheme.getDimColor();
		selectedColor = currentTheme.getSelectedColor();
		separatorColor = currentTheme.getSeparatorColor();

		for (Object view : separators) {
			((View)view).setBackgroundColor(separatorColor);
		}

		highlightBackground = new GradientDrawable();
		float cornerWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		highlightBackground.setShape(GradientDrawable.RECTANGLE);
		highlightBackground.setCornerRadius(cornerWidth);
		highlightBackground.setColor(highlightColor);

		if (refresh) {
			refresh();
		}
	}


}
