/*
 * Delayed action posted by TutorialStep.exitStep that shows the step's bubble in its END state.
 */
package com.zenvibex.minuum.tutorial.steps;

import com.zenvibex.minuum.tutorial.BubbleState;

class EndStepRunnable implements Runnable {

    final TutorialStep step;

    EndStepRunnable(TutorialStep step) {
        this.step = step;
    }

    @Override
    public void run() {
        step.activity.showStep(step, BubbleState.END);
    }
}
