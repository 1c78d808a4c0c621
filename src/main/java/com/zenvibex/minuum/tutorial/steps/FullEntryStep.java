/*
 * Teaches typing a whole localized sentence in one-dimensional mode. It starts with a faded tap
 * hint on the first expected character and installs FullEntryTextWatcher. The watcher moves the
 * hint forward, shows correction hints as the user types, and advances the tutorial when the text
 * matches exactly.
 */
package com.zenvibex.minuum.tutorial.steps;

import com.zenvibex.minuum.analytics.AnalyticsEvent;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.tutorial.TutorialSequencer;
import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.minuumfree.R;

public class FullEntryStep extends TutorialStep {

    public FullEntryStep(final TutorialSequencer host, final int stepIndex) {
        super(host, R.string.tutorial_sentence_entry_title, R.string.tutorial_sentence_entry_outro,
                R.drawable.tutorial_animation_4, R.color.minuum_tutorial_blue, R.color.minuum_tutorial_white,
                EventType.TUTORIAL_STEP_3, AnalyticsEvent.NEW_TUTORIAL_STEP_3, stepIndex);
        expectedText = activity.getLocalizedText(R.string.tutorial_sentence_entry_expected_entry).toString();
    }

    @Override
    public void runStep() {
        MinuumLogger.instance.debug("Teaching full entry");
        keyboard.setTwoDimensionalMode(false);
        showHint(0, true);
        host.addTextWatcher(new FullEntryTextWatcher(this));
    }

}
