/*
 * Forwards every text change in the tutorial input field to the step's checkEntry, so typed text
 * is re-checked on each edit.
 */
package com.zenvibex.minuum.tutorial.steps;

import com.zenvibex.minuum.tutorial.TutorialTextWatcher;

class WordEntryTextWatcher extends TutorialTextWatcher {
    final WordEntryTutorial step;

    WordEntryTextWatcher(WordEntryTutorial step) {
        this.step = step;
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        step.checkEntry();
    }
}
