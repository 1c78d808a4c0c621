/*
 * Delayed action from ExpandKeyboardTextWatcher that shows the delete-button hint after mistyped
 * text.
 */
package com.zenvibex.minuum.tutorial.steps;

class DeleteHintRunnable implements Runnable {
    final ExpandKeyboardTextWatcher watcher;

    DeleteHintRunnable(ExpandKeyboardTextWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public void run() {
        watcher.step.showDeleteHint();
    }
}
