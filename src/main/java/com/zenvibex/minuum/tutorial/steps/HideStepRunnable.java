/*
 * Delayed action from ExpandListener that completes the collapse step and schedules the next step.
 */
package com.zenvibex.minuum.tutorial.steps;

class HideStepRunnable implements Runnable {
    final ExpandListener listener;

    HideStepRunnable(ExpandListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.step.completeAndAdvance();
    }
}
