/*
 * Second stage of the word-entry animation, at 4 s. For each expected character it clears the
 * overlay hints and hides the keys in that position's entry view that don't match the character.
 */
package com.zenvibex.minuum.tutorial.steps;

class TapLettersRunnable implements Runnable {
    final WordEntryListener listener;

    TapLettersRunnable(WordEntryListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        for (int i = 0; i < listener.tutorial.expectedText.length(); i++) {
            listener.tutorial.tutorialKeyboard.clearHints();
            listener.tutorial.entryViews[i].hideNonMatching(listener.tutorial.expectedText.charAt(i));
        }
    }
}
