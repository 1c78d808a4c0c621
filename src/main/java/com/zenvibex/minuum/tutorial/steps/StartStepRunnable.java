/*
 * Runs after reset's 100 ms delay: begin prepares the screen, then runStep starts the lesson.
 */
package com.zenvibex.minuum.tutorial.steps;

class StartStepRunnable implements Runnable {

    final TutorialStep step;

    StartStepRunnable(TutorialStep step) {
        this.step = step;
    }

    @Override
    public void run() {
        step.begin();
        step.runStep();
    }
}
