/*
 * Delayed action from FullEntryTextWatcher that shows the delete-word hint once typed text stops
 * matching.
 */
package com.zenvibex.minuum.tutorial.steps;

class ShowSwipeHintRunnable implements Runnable {
    final FullEntryTextWatcher watcher;

    ShowSwipeHintRunnable(FullEntryTextWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public void run() {
        watcher.step.showSwipeHint();
    }
}
