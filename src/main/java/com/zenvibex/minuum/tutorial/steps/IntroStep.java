/*
 * Opening step with no analytics events. begin prepares the keyboard without showing the start
 * text, and runStep completes the step and advances 100 ms later.
 */
package com.zenvibex.minuum.tutorial.steps;

import com.zenvibex.minuum.tutorial.TutorialSequencer;
import com.zenvibex.minuumfree.R;

public class IntroStep extends TutorialStep {

    public IntroStep(final TutorialSequencer sequencer, final int stepIndex) {
        super(sequencer, R.string.tutorial_intro, R.string.tutorial_intro, R.drawable.tutorial_animation_1,
                R.color.minuum_tutorial_white, R.color.minuum_tutorial_blue, null, null, stepIndex);
    }

    @Override
    public void begin() {
        // Passing false skips the START bubble that the base begin would show.
        super.prepareStep(false);
    }

    @Override
    public void runStep() {
        host.getHandler().postDelayed(new ShowIntroEndRunnable(this), 100);
    }

}
