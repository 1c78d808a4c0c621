/*
 * Posted by ExpandKeyboardStep.showPeriodHint; shows a left swipe on the period button and darkens
 * the overlay.
 */
package com.zenvibex.minuum.tutorial.steps;

import android.view.View;

import com.zenvibex.minuum.tutorial.OverlayMode;
import com.zenvibex.minuum.tutorial.SwipeDirection;

class PeriodHintRunnable implements Runnable {
    final ExpandKeyboardStep step;

    PeriodHintRunnable(ExpandKeyboardStep step) {
        this.step = step;
    }


    @Override
    public void run() {
        final View periodButton = step.keyboard.getKeyboardView().getPeriodButton();
        // Both numbers come from the button width: a 40 px wide button gives 20 and 80.
        step.tutorialKeyboard.showGestureOnView(periodButton, periodButton.getWidth() / 2, SwipeDirection.LEFT, periodButton.getWidth() * 2);
        step.tutorialKeyboard.setOverlayMode(OverlayMode.DARKEN);
    }
}
