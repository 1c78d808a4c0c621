/*
 * Drives the expand step through its hints from the length of the typed prefix that matches the
 * expected text, whenever the input field changes.
 */
package com.zenvibex.minuum.tutorial.steps;

import com.zenvibex.minuum.tutorial.TutorialTextWatcher;

class ExpandKeyboardTextWatcher extends TutorialTextWatcher {

    final ExpandKeyboardStep step;

    ExpandKeyboardTextWatcher(ExpandKeyboardStep step) {
        this.step = step;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int matchedChars = step.onTextTyped(s.toString());
        step.resetHint();

        // Text beyond the matched prefix is a typo, unless the whole expected text is already
        // matched; in that case the delete hint appears after 300 ms.
        if (matchedChars < s.length() && matchedChars < step.expectedText.length()) {
            step.host.cancelPending();
            step.host.getHandler().postDelayed(new DeleteHintRunnable(this), 300);
        } else {
            step.host.cancelPending();
            if (matchedChars >= step.rawEntryText.length() + step.disambigEntryText.length() + step.punctEntryText.length()) {
                step.keyboard.setTutorialMode(false, false, false);
                step.completeStep();
            } else {
                // Exact equality is required, so the period hint appears only when the prefix ends
                // right at the end of the disambiguation part.
                if (matchedChars == step.rawEntryText.length() + step.disambigEntryText.length()) {
                    step.showPeriodHint();
                } else if(matchedChars >= step.rawEntryText.length() && !step.keyboard.isDisambiguating()) {
                    step.showDisambigHint();
                }
            }
        }
    }
}
