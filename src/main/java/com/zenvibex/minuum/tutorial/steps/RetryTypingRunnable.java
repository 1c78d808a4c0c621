/*
 * Delayed action from FullEntryTextWatcher that shows the delete-word hint after wrong complete
 * text.
 */
package com.zenvibex.minuum.tutorial.steps;

class RetryTypingRunnable implements Runnable {
    final FullEntryTextWatcher watcher;

    RetryTypingRunnable(FullEntryTextWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public void run() {
        watcher.step.showSwipeHint();
    }
}
