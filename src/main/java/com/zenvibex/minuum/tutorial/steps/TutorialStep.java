/*
 * Base class for the tutorial steps. Each step shares the sequencer's keyboard controller, key
 * highlighter, overlay and activity, and tracks how much of its expectedText has been typed. reset
 * records analytics and posts StartStepRunnable, which calls begin and then the subclass's
 * runStep. A step ends through completeStep or completeAndAdvance. Both call exitStep to tear down
 * hints, listeners and watchers and post the END bubble, then ask the sequencer to finish or to
 * move on.
 */
package com.zenvibex.minuum.tutorial.steps;

import android.graphics.Rect;
import android.widget.ImageButton;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.analytics.AnalyticsEvent;
import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.layout.GlyphRow;
import com.zenvibex.minuum.layout.Keyboard2;
import com.zenvibex.minuum.layout.KeyboardMode;
import com.zenvibex.minuum.tutorial.BubbleState;
import com.zenvibex.minuum.tutorial.GestureHint;
import com.zenvibex.minuum.tutorial.HintType;
import com.zenvibex.minuum.tutorial.KeyEnabledController;
import com.zenvibex.minuum.tutorial.OverlayMode;
import com.zenvibex.minuum.tutorial.TutorialActivity;
import com.zenvibex.minuum.tutorial.TutorialOverlay;
import com.zenvibex.minuum.tutorial.TutorialSequencer;
import com.zenvibex.minuum.ui.PrimaryKeyboardView;
import com.zenvibex.minuum.ui.ViewUtils;
import com.zenvibex.minuumfree.R;

import java.text.BreakIterator;
import java.text.Normalizer;

public abstract class TutorialStep {

    public final int titleRes;
    public final int outroRes;
    public final int animationRes;

    public final int backgroundColor;
    public final int foregroundColor;

    public final int stepIndex;
    public final EventType analyticsStep;
    public final AnalyticsEvent analyticsEvent;

    InputController keyboard;
    KeyEnabledController highlighter;
    TutorialOverlay tutorialKeyboard;
    TutorialActivity activity;
    TutorialSequencer host;

    /**
     * matchCount holds the last result of countMatchedChars; hintIndex is a string resource id for
     * the bubble, or -1 when no hint text is set.
     */
    int matchCount;
    int hintIndex;

    /**
     * Stays null for steps without typing, in which case showHint does nothing.
     */
    String expectedText;

    /**
     * Last text passed to onTextTyped, kept so unchanged text is not recounted.
     */
    String typedText;

    public TutorialStep(final TutorialSequencer host, final int titleRes, final int outroRes, final int animationRes,
                        final int backgroundColor, final int foregroundColor, final EventType analyticsStep,
                        final AnalyticsEvent analyticsEvent, final int stepIndex) {
        this.host = host;
        this.keyboard = host.getService();
        this.tutorialKeyboard = host.getPopup();
        this.highlighter = host.getEnabledController();
        this.activity = host.getActivity();

        this.titleRes = titleRes;
        this.outroRes = outroRes;
        this.animationRes = animationRes;

        this.analyticsStep = analyticsStep;
        this.analyticsEvent = analyticsEvent;
        this.stepIndex = stepIndex;

        this.backgroundColor = backgroundColor;
        this.foregroundColor = foregroundColor;

    }

    /**
     * Analytics are recorded at once, while begin and runStep run 100 ms later on the sequencer's
     * handler.
     */
    public void reset() {
        trackAnalytics();
        host.getHandler().postDelayed(new StartStepRunnable(this), 100);
    }

    public void trackAnalytics() {
        if (analyticsStep != null) UsageTracker.getInstance().recordEvent(analyticsStep);

        if (analyticsEvent != null) {
            // An event is tracked as a start while the settings report the tutorial has not run
            // yet, and as a plain event afterwards.
            if (!AppSettings.hasRunTutorial()) {
                CompositeTracker.getInstance().trackEventStart(analyticsEvent);
            } else {
                CompositeTracker.getInstance().trackEvent(analyticsEvent);
            }
        }
    }

    public void begin() {
        prepareStep(true);
    }

    public abstract void runStep();

    /**
     * Resets state left by the previous step: letters layout, every key enabled, the overlay shown
     * without darkening or hints, and the input field cleared, or seeded by an override such as
     * EraseStep's.
     */
    public void prepareStep(final boolean showStepText) {
        keyboard.getKeyboardLayout().setMode(KeyboardMode.LETTERS);
        highlighter.enableAll();
        tutorialKeyboard.setOverlayMode(OverlayMode.DISABLED);
        tutorialKeyboard.clearHints();
        tutorialKeyboard.show();
        clearText();
        if (showStepText) activity.showStep(this, BubbleState.START);
    }

    public void exitStep() {
        cleanup(true, false);
        host.getHandler().postDelayed(new EndStepRunnable(this), 100);
    }

    /**
     * Unlike exitStep, leaves the keyboard unexpanded and dismisses the overlay only when
     * endService is true. It also restores the compact layout and candidates view that
     * CollapseStep changed.
     */
    public void endTutorial(final boolean endService) {
        cleanup(false, endService);
        keyboard.getPrimaryKeyboardView().setCompactLayout(true);
        keyboard.getKeyboardView().getCandidatesView().setBlank(false);
    }

    void cleanup(final boolean expandKeyboard, final boolean endService) {
        tutorialKeyboard.setOverlayMode(OverlayMode.DISABLED);
        tutorialKeyboard.clearHints();
        if (endService) {
            tutorialKeyboard.dismiss();
        }
        highlighter.enableAll();
        host.cancelPending();
        host.clearListeners();
        host.clearTextWatchers();
        // Listeners, text watchers and pending callbacks are dropped before this call, so the
        // expand or collapse happens with no step handlers registered.
        keyboard.getKeyboardView().setExpanded(expandKeyboard);
    }

    /**
     * Tears down like completeAndAdvance, but asks the sequencer to finish the tutorial instead of
     * moving on.
     */
    public void completeStep() {
        exitStep();
        host.scheduleFinish();
    }

    public void completeAndAdvance() {
        exitStep();
        host.scheduleNext();
    }

    public void clearText() {
        activity.getInputField().setText("");
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getHintIndex() {
        return hintIndex;
    }

    /**
     * Every hint change shows the bubble again in its HINT state.
     */
    public void setHint(int hint) {
        hintIndex = hint;
        activity.showStep(this, BubbleState.HINT);
    }

    /**
     * Counts how many characters of expectedText the typed text covers, piece by piece between
     * word boundaries. Finished pieces must equal the next expected text exactly. A final piece
     * that is still being typed and holds only word characters, apostrophes or hyphens is matched
     * leniently: any letter counts for an expected letter, and expected apostrophes or hyphens may
     * be skipped. Example: expected "it's fine" and typed "its" gives i and t, the skipped
     * apostrophe, then s, for a count of 4.
     */
    public int countMatchedChars(final String expectedText, final String typedText) {
        if (typedText == null || typedText.length() == 0 || expectedText == null || expectedText.length() == 0) {
            return 0;
        }
        String matchText = expectedText;
        BreakIterator wordIterator = BreakIterator.getWordInstance();
        wordIterator.setText(typedText);
        int wordStart = wordIterator.first();
        int matchedCharacters = 0;
        while (true) {
            // Word boundaries also split off spaces and punctuation, so the separators must match
            // as well.
            int wordEnd = wordIterator.next();
            if (wordEnd == BreakIterator.DONE) {
                break;
            }
            String currentWord = typedText.substring(wordStart, wordEnd);
            if (wordEnd != typedText.length() || !currentWord.matches("(['-]|\\w)+")) { //If it's not the last word, or if the word isn't made up only of word characters, apostrophes or hyphens,
                if (currentWord.equals(matchText.substring(0, Math.min(matchText.length(), currentWord.length())))) { //and we match the expected text,
                    matchedCharacters += currentWord.length(); //count the number of matched characters
                    matchText = matchText.substring(Math.min(matchText.length(), currentWord.length()), matchText.length()); //and chop the word off the on-deck text
                } else break; //Stop if there are any discrepancies
            } else { //The current word is incomplete
                int charsMatchedInWord = 0; //Start looking through the word
                for (int charIndex = 0; charIndex < matchText.length(); charIndex++) {
                    String currentChar = matchText.substring(charIndex, charIndex + 1);
                    if (charsMatchedInWord < currentWord.length()) {
                        String typedChar = currentWord.substring(charsMatchedInWord, charsMatchedInWord + 1);
                        // Because && binds tighter than ||, any typed letter is accepted for any
                        // expected letter, so typing x where a is expected still counts.
                        if (typedChar.equals(currentChar) || Character.isLetter(currentChar.charAt(0)) && Character.isLetter(typedChar.charAt(0))) { //If the character matches what's typed,
                            charsMatchedInWord += 1; //increment the characters matched in the word,
                            matchedCharacters += 1; //increment the total characters matched
                            continue;
                        }
                    }
                    if (currentChar.matches("['-]")) { //The character doesn't match, but it's a skippable character
                        matchedCharacters += 1; //so count it
                        continue;
                    }
                    break; //The character doesn't match, so we're done with this input
                }
            }
            wordStart = wordEnd; //Advance to the next word
        }
        return matchedCharacters;
    }

    /**
     * Null text gives 0. Other text is recounted only when it differs from the previous call. The
     * TYPING bubble is refreshed on every call.
     */
    public int onTextTyped(final String text) {
        if (text == null)
            matchCount = 0;
        else if (typedText == null || !typedText.equals(text)) {
            matchCount = countMatchedChars(expectedText, text);
        }

        typedText = text;
        activity.showStep(this, BubbleState.TYPING);
        return matchCount;
    }

    public String getExpectedText() {
        return expectedText;
    }

    public int getMatchCount() {
        return matchCount;
    }

    /**
     * Builds a screen rectangle around the key for a character. The text is NFD-normalised and its
     * first word character is used, so é maps to e; if there is none, as for "!", the text is used
     * as given. The key is looked up in layer 0 of the current row, then in layer 1. The rectangle
     * keeps the view's vertical bounds and spans half the view height on each side of the key's x:
     * a 120 px view with the key at x 300 spans 240 to 360.
     */
    Rect getKeyBounds(String key) {
        String normalized = Normalizer.normalize(key, Normalizer.Form.NFD);
        for (int i = 0; i < normalized.length(); i++) { //Strip out diacritics
            if (normalized.substring(i, i + 1).matches("\\w")) {
                key = normalized.substring(i, i + 1);
                break;
            }
        }
        Keyboard2 layout = keyboard.getKeyboardLayout().getCurrentRow();
        final GlyphRow row = layout.getLayer(0);
        final GlyphRow layer1 = layout.getLayer(1);
        float keyPos = row.positionOf(key);
        if (keyPos == -1) keyPos = layer1.positionOf(key);

        final PrimaryKeyboardView view = keyboard.getPrimaryKeyboardView();
        int x = view.getXForFraction(keyPos);
        int height = view.getHeight() / 2;
        Rect theRect = ViewUtils.getBoundsOnScreen(view);
        theRect.left = x - height;
        theRect.right = x + height;
        return theRect;
    }

    void showHintAt(final int index) {
        showHint(index, false);
    }

    /**
     * Points at the character of expectedText at index, clamped to the last character. A space
     * shows a swipe-right hint, "!" shows a darkened drag-up hint, and any other character shows a
     * tap over its key. With fadeOut, the tap's alpha falls as the index grows: for 10 characters,
     * index 7 gives 0.3.
     */
    void showHint(final int index, final boolean fadeOut) {
        if (expectedText == null) return;
        // Any previous hint text is cleared first; the "!" branch then sets its own.
        setHint(-1);
        int startIndex = index;

        if (startIndex >= expectedText.length()) startIndex = expectedText.length() - 1;
        final float alpha;

        if (fadeOut)
            alpha = (float) (expectedText.length() - startIndex) / (float) expectedText.length();
        else
            alpha = 1;

        String keyText = expectedText.substring(startIndex, startIndex + 1);
        if (keyText.equals(" ")) {
            tutorialKeyboard.setOverlayMode(OverlayMode.DISABLED);
            tutorialKeyboard.showSwipeRight();
        } else if (keyText.equals("!")) {
            setHint(R.string.tutorial_hint_drag_up_for_punct);
            tutorialKeyboard.setOverlayMode(OverlayMode.DARKEN);
            tutorialKeyboard.showUpGestureAt(getKeyBounds(keyText));
        } else {
            tutorialKeyboard.setOverlayMode(OverlayMode.DISABLED);
            tutorialKeyboard.showHint(new GestureHint(getKeyBounds(keyText), HintType.TAP, true, alpha));
        }
    }

    void showSwipeHint() {
        tutorialKeyboard.showSwipeLeft();
        setHint(R.string.tutorial_hint_swipe_left_delete_word);
    }

    /**
     * Tap hint over the delete button on a darkened overlay, with the delete-character hint text.
     */
    void showDeleteHint() {
        final ImageButton deleteButton = keyboard.getKeyboardView().getDeleteButton();
        tutorialKeyboard.showHint(new GestureHint(deleteButton, HintType.TAP, false));
        tutorialKeyboard.setOverlayMode(OverlayMode.DARKEN);
        setHint(R.string.tutorial_hint_swipe_left_delete_character);
    }

    /**
     * ExpandKeyboardTextWatcher calls this on every change before choosing which hint, if any, to
     * show.
     */
    void resetHint() {
        setHint(-1);
        tutorialKeyboard.setOverlayMode(OverlayMode.DISABLED);
        tutorialKeyboard.clearHints();
    }
}
