/*
 * Runs when the disambiguation button is toggled. It enables every key except the two mode-switch
 * keys, turns off the overlay's darkening and clears its hints, then removes itself from the
 * sequencer's input listeners.
 */
package com.zenvibex.minuum.tutorial.steps;

import com.zenvibex.minuum.listener.EmptyVisibilityListener;
import com.zenvibex.minuum.tutorial.OverlayMode;
import com.zenvibex.minuum.tutorial.TutorialKey;

class EndExpandListener extends EmptyVisibilityListener {

    final ExpandKeyboardStep step;

    EndExpandListener(ExpandKeyboardStep step) {
        this.step = step;
    }

    @Override
    public void onDisambigToggled() {
        step.highlighter.enableAll();
        step.highlighter.setEnabled(TutorialKey.MODE_SWITCH_DRAG, false);
        step.highlighter.setEnabled(TutorialKey.MODE_SWITCH_DIMENSIONS, false);

        step.tutorialKeyboard.setOverlayMode(OverlayMode.DISABLED);
        step.tutorialKeyboard.clearHints();

        step.host.removeInputListener(this);
    }
}
