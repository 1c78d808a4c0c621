/*
 * Last stage of the word-entry animation: hides the tutorial's container view, then completes the
 * step and advances.
 */
package com.zenvibex.minuum.tutorial.steps;

import android.view.View;

class HideViewRunnable implements Runnable {
    final WordEntryListener listener;

    HideViewRunnable(WordEntryListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.tutorial.container.setVisibility(View.GONE);
        listener.tutorial.completeAndAdvance();
    }
}
