/*
 * Delayed callback that ends the current step, if there is one, with endTutorial(true) and then
 * finishes the tutorial activity.
 */
package com.zenvibex.minuum.tutorial;

class FinishRunnable implements Runnable {
    final TutorialSequencer sequence;

    FinishRunnable(TutorialSequencer sequence) {
        this.sequence = sequence;
    }

    @Override
    public void run() {
        if (sequence.currentStep != null)
            sequence.currentStep.endTutorial(true);
        sequence.activity.finish();
    }
}
