/*
 * Teaches the left-swipe delete gesture. It enables only that gesture, shows a swipe-left hint and
 * registers two key listeners, one reacting to clears and one to completion. Unlike the base step,
 * it does not empty the input field. It seeds the field with localized text, a space and one
 * supplementary character written as a surrogate pair, so there is something to erase.
 */
package com.zenvibex.minuum.tutorial.steps;

import android.widget.EditText;

import com.zenvibex.minuum.analytics.AnalyticsEvent;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.tutorial.TutorialKey;
import com.zenvibex.minuum.tutorial.TutorialSequencer;
import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.minuumfree.R;

public class EraseStep extends TutorialStep {

    public EraseStep(final TutorialSequencer host, final int stepIndex) {
        super(host, R.string.tutorial_erase_title, R.string.tutorial_erase_outro, R.drawable.tutorial_animation_5,
                R.color.minuum_tutorial_blue, R.color.minuum_tutorial_white,
                EventType.TUTORIAL_STEP_4, AnalyticsEvent.NEW_TUTORIAL_STEP_4, stepIndex);
    }

    @Override
    public void runStep() {

        MinuumLogger.instance.debug("Teaching delete swipe");

        highlighter.enableOnly(TutorialKey.KEYBOARD_SWIPE_LEFT);
        tutorialKeyboard.showSwipeLeft();
        host.addKeyListener(new EraseKeepDeletingListener(this));
        host.addKeyListener(new EraseCompleteListener(this));
    }

    @Override
    public void clearText() {
        CharSequence initialText = activity.getLocalizedText(R.string.tutorial_erase_inital_text) + " \ud83d\ude25";
        final EditText inputView = activity.getInputField();
        inputView.setText(initialText);
        // The cursor is placed at the end so that deletions remove the seeded text from its tail.
        inputView.setSelection(initialText.length());
    }
}
