/*
 * Runs the tutorial step that teaches imprecise typing. runStep hides the input field, turns off
 * predictions and gestures, resets one composite entry box per expected character and registers a
 * key listener and a text watcher. Those listeners fill boxes and call checkEntry, which reports
 * the text through onTextTyped and cancels pending host work. It then either points the hint at
 * the next box or, once every box is filled, switches to a swipe-right prompt. currentIndex is
 * shared with WordEntryKeyListener, which advances and resets it.
 */
package com.zenvibex.minuum.tutorial.steps;

import android.view.View;
import android.widget.LinearLayout;

import com.zenvibex.minuum.analytics.AnalyticsEvent;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.minuum.tutorial.CompositeTextView;
import com.zenvibex.minuum.tutorial.OverlayMode;
import com.zenvibex.minuum.tutorial.TutorialKey;
import com.zenvibex.minuum.tutorial.TutorialSequencer;
import com.zenvibex.minuumfree.R;

public class WordEntryTutorial extends TutorialStep {
	/**
	 * Index of the next entry box to fill, from 0 up to expectedText.length(); reaching the length
	 * means the word is complete.
	 */
	int currentIndex;
    LinearLayout container;
    CompositeTextView[] entryViews;


	public WordEntryTutorial(TutorialSequencer sequencer, int step) {
		super(sequencer, R.string.tutorial_word_entry_title, R.string.tutorial_word_entry_outro, R.drawable.tutorial_animation_3, R.color.minuum_tutorial_blue, R.color.minuum_tutorial_white, EventType.TUTORIAL_STEP_2, AnalyticsEvent.NEW_TUTORIAL_STEP_2, step);
        currentIndex = 0;
        // The expected word comes from localized resources, so the number of entry boxes follows
        // the app's language.
        expectedText = activity.getLocalizedText(R.string.tutorial_word_entry_expected_entry).toString();
	}
	
	@Override
	public void runStep() {
        MinuumLogger.instance.debug("Teaching sloppy entry");
        keyboard.setPredictionsEnabled(false);
        highlighter.enableOnly(TutorialKey.KEYBOARD_PRESS);
        activity.getInputField().setVisibility(View.GONE);
        keyboard.getKeyboardView().setGesturesEnabled(false);
        keyboard.getCandidatesView().setBlank(true);
        container = activity.getCompositeContainer();
        container.setVisibility(View.VISIBLE);
        entryViews = activity.ensureCompositeViews(expectedText.length());
        for (CompositeTextView view : entryViews) {
            view.reset();
        }
        highlighter.enableOnly(TutorialKey.KEYBOARD_PRESS);

        showHintAt(0);
        currentIndex = 0;
        activity.getInputField().setText("");

        host.addKeyListener(new WordEntryKeyListener(this));
        host.addTextWatcher(new WordEntryTextWatcher(this));
	}
	
	void checkEntry() {
        CharSequence entry = activity.getInputField().getText();

        if (entry == null) {
            entry = "";
        }

        onTextTyped(entry.toString());

        host.cancelPending();

        if (currentIndex >= expectedText.length()) {
            showSwipePrompt(entry);
        } else {
            highlighter.enableOnly(TutorialKey.KEYBOARD_PRESS);
            showHintAt(currentIndex);
        }
    }

    private void showSwipePrompt(CharSequence entry) {
        // Text watchers are removed first so later edits no longer call checkEntry and bring back
        // the per-box hint over the swipe prompt.
        host.clearTextWatchers();
        highlighter.enableOnly(TutorialKey.KEYBOARD_SWIPE_RIGHT);
        tutorialKeyboard.setOverlayMode(OverlayMode.DARKEN);
        tutorialKeyboard.applyOverlay();
        setHint(R.string.tutorial_word_entry_swipe_for_magic);
        host.addKeyListener(new WordEntryListener(this));
    }
}
