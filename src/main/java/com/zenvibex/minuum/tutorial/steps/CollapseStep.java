/*
 * Teaches shrinking the keyboard. It turns on two-dimensional mode and enables only the
 * mode-switch drag, darkens the overlay after 100 ms and shows a drag-down hint after 3 s.
 * ExpandListener then advances the step once the keyboard becomes hidden.
 */
package com.zenvibex.minuum.tutorial.steps;

import com.zenvibex.minuum.analytics.AnalyticsEvent;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.tutorial.TutorialKey;
import com.zenvibex.minuum.tutorial.TutorialSequencer;
import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.minuumfree.R;

public class CollapseStep extends TutorialStep {

    public CollapseStep(final TutorialSequencer host, final int stepIndex) {
        super(host, R.string.tutorial_collapse_title, R.string.tutorial_collapse_outro, R.drawable.tutorial_animation_2,
                R.color.minuum_tutorial_blue, R.color.minuum_tutorial_white,
                EventType.TUTORIAL_STEP_1, AnalyticsEvent.NEW_TUTORIAL_STEP_1, stepIndex);
    }

    @Override
    public void runStep() {
        MinuumLogger.instance.debug("Teaching shrink keyboard");
        keyboard.setTwoDimensionalMode(true);
        highlighter.enableOnly(TutorialKey.MODE_SWITCH_DRAG);
        // TutorialStep.endTutorial turns the compact layout and the candidates view back on.
        keyboard.getPrimaryKeyboardView().setCompactLayout(false);
        keyboard.getKeyboardView().getCandidatesView().setBlank(true);
        host.getHandler().postDelayed(new DarkenRunnable(this), 100);
        host.getHandler().postDelayed(new DragDownHintRunnable(this), 3000);
        // This listener ends the step only when visibility changes to hidden.
        host.addInputListener(new ExpandListener(this));
    }
}
