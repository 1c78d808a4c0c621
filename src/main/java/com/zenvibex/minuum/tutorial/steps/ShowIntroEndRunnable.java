/*
 * Delayed action from IntroStep.runStep that completes the intro and schedules the next step.
 */
package com.zenvibex.minuum.tutorial.steps;

class ShowIntroEndRunnable implements Runnable {
    final IntroStep step;

    ShowIntroEndRunnable(IntroStep step) {
        this.step = step;
    }

    @Override
    public void run() {
        step.completeAndAdvance();
    }
}
