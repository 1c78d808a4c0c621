/*
 * Checks each change to the input field against the sentence FullEntryStep expects.
 */
package com.zenvibex.minuum.tutorial.steps;

import com.zenvibex.minuum.tutorial.TutorialTextWatcher;

class FullEntryTextWatcher extends TutorialTextWatcher {
    final FullEntryStep step;

    FullEntryTextWatcher(FullEntryStep step) {
        this.step = step;
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        final int matchedCount = step.onTextTyped(s.toString());

        if (matchedCount < step.expectedText.length()) {
            if (matchedCount < s.length()) { //Put up the hint if the text doesn't check out
                step.host.cancelPending();
                step.host.getHandler().postDelayed(new ShowSwipeHintRunnable(this), 300);
            } else {
                step.host.cancelPending();
                // The text so far is a correct prefix, so the hint moves on to the next expected
                // character.
                step.showHint(matchedCount, true);
            }
        } else if (matchedCount == step.expectedText.length() && step.expectedText.equals(s.toString())) {
            step.host.cancelPending();
            step.completeAndAdvance();
        } else {
            step.host.cancelPending();
            step.host.getHandler().postDelayed(new RetryTypingRunnable(this), 300);
        }
    }
}
