/*
 * Delayed callback that advances the sequencer to its next queued step.
 */
package com.zenvibex.minuum.tutorial;

class NextStepRunnable implements Runnable {

    final TutorialSequencer sequence;

    NextStepRunnable(TutorialSequencer sequence) {
        this.sequence = sequence;
    }

    @Override
    public void run() {
        sequence.nextStep();
    }
}
