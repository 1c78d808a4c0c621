/*
 * Creates the activity's sequencer on the first run, from the keyboard service's input controller
 * and the activity's sequence string, then advances one step.
 */
package com.zenvibex.minuum.tutorial;

class ShowTutorialRunnable implements Runnable {
    final TutorialActivity activity;

    ShowTutorialRunnable(TutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Later runs reuse the existing sequencer and only advance it.
        if (activity.helper == null)
            activity.helper = new TutorialSequencer(activity, activity.app.getKeyboardService().getInputController(), activity.sequence);
        activity.helper.nextStep();
    }
}
