/*
 * Turns keyboard events into progress in the word-entry tutorial. Each touch move fills the next
 * entry box of the shared step with suggestions for that touch position. A clear resets all boxes
 * and the input field. Both then call checkEntry so the step re-evaluates.
 */
package com.zenvibex.minuum.tutorial.steps;

import com.zenvibex.minuum.listener.EmptyInputListener;
import com.zenvibex.minuumfree.R;

class WordEntryKeyListener extends EmptyInputListener {
    final WordEntryTutorial step;

    WordEntryKeyListener(WordEntryTutorial step) {
        this.step = step;
    }

    @Override
    public void onTouchMove(float x, float y) {
        // Once the index has passed the last box (e.g. a length of 5 and an index of 5), it is
        // pulled back to 4, so further moves keep rewriting the last box.
        if (step.currentIndex >= step.expectedText.length()) {
            // Keep writing into the last entry box
            step.currentIndex = step.expectedText.length() - 1;
        }
        step.entryViews[step.currentIndex].showSuggestions(step.keyboard.getKeyboardLayout().getCurrentRow().getLayer(0), x);
        step.currentIndex++;
        step.checkEntry();
    }

    @Override
    public void onClear() {
        for (int i = 0; i < step.expectedText.length(); i++) {
            step.entryViews[i].reset();
            step.setHint(R.string.tutorial_word_entry_no_delete);
        }
        step.currentIndex = 0;
        step.activity.getInputField().setText("");
        step.checkEntry();
    }
}
