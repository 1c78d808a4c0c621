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
	int currentIndex;
    LinearLayout container;
    CompositeTextView[] entryViews;


	public WordEntryTutorial(TutorialSequencer sequencer, int step) {
		super(sequencer, R.string.tutorial_word_entry_title, R.string.tutorial_word_entry_outro, R.drawable.tutorial_animation_3, R.color.minuum_tutorial_blue, R.color.minuum_tutorial_white, EventType.TUTORIAL_STEP_2, AnalyticsEvent.NEW_TUTORIAL_STEP_2, step);
        currentIndex = 0;
        expectedText = activity.loadText(R.string.tutorial_word_entry_expected_entry).toString();
	}
	
	@Override
	public void runStep() {
        MinuumLogger.instance.debug("Teaching sloppy entry");
        keyboard.setPredictionsEnabled(false);
        highlighter.highlight(TutorialKey.KEYBOARD_PRESS);
        activity.getEntryField().setVisibility(View.GONE);
        keyboard.getKeyboardView().setGesturesEnabled(false);
        keyboard.getCandidatesContainer().getCandidatesView().setBlank(true);
        container = activity.getEntryContainer();
        container.setVisibility(View.VISIBLE);
        entryViews = activity.createEntryViews(expectedText.length());
        for (CompositeTextView view : entryViews) {
            view.reset();
        }
        highlighter.highlight(TutorialKey.KEYBOARD_PRESS);

        showHintAt(0);
        currentIndex = 0;
        activity.getEntryField().setText("");

        host.addInputListener(new WordEntryKeyListener(this));
        host.addTextWatcher(new WordEntryTextWatcher(this));
	}
	
	void checkEntry() {
        CharSequence entry = activity.getEntryField().getText();

        if (entry == null) {
            entry = "";
        }

        onTextTyped(entry.toString());

        host.cancelPending();

        if (currentIndex >= expectedText.length()) {
            showSwipePrompt(entry);
        } else {
            highlighter.highlight(TutorialKey.KEYBOARD_PRESS);
            showHintAt(currentIndex);
        }
    }

    private void showSwipePrompt(CharSequence entry) {
        host.clearTextWatchers();
        highlighter.highlight(TutorialKey.KEYBOARD_SWIPE_RIGHT);
        tutorialKeyboard.setOverlayMode(OverlayMode.DARKEN);
        tutorialKeyboard.applyOverlay();
        setHint(R.string.tutorial_word_entry_swipe_for_magic);
        host.addInputListener(new WordEntryListener(this));
    }
}
