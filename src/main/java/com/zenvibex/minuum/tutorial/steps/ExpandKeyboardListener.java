/*
 * When the keyboard becomes visible during the expand step, turns off predictions and the
 * disambiguation switch, enables every key except the two mode-switch keys, and clears the
 * darkened overlay and hints. It then removes itself, so this happens only on the first show.
 */
package com.zenvibex.minuum.tutorial.steps;

import com.zenvibex.minuum.listener.EmptyVisibilityListener;
import com.zenvibex.minuum.tutorial.OverlayMode;
import com.zenvibex.minuum.tutorial.TutorialKey;

class ExpandKeyboardListener extends EmptyVisibilityListener {

    final ExpandKeyboardStep step;

    ExpandKeyboardListener(final ExpandKeyboardStep step) {
        this.step = step;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            //Disable all predictions
            step.keyboard.setPredictionsEnabled(false);
            step.keyboard.getKeyboardView().setDisambigSwitch(false);

            step.highlighter.enableAll();
            step.highlighter.setEnabled(TutorialKey.MODE_SWITCH_DRAG, false);
            step.highlighter.setEnabled(TutorialKey.MODE_SWITCH_DIMENSIONS, false);

            step.tutorialKeyboard.clearHints();
            step.tutorialKeyboard.setOverlayMode(OverlayMode.DISABLED);

            step.host.removeInputListener(this);

            // countMatchedChars returns 0 for empty input, so this normally resets matchCount to 0
            // and refreshes the typing bubble.
            step.onTextTyped(""); //Reset the typing progress
        }
    }
}
