/*
 * Delayed action posted by CollapseStep that darkens the tutorial overlay and shows the swipe-down
 * gesture.
 */
package com.zenvibex.minuum.tutorial.steps;

import com.zenvibex.minuum.tutorial.OverlayMode;

class DarkenRunnable implements Runnable {
    final CollapseStep step;

    DarkenRunnable(CollapseStep step) {
        this.step = step;
    }

    @Override
    public void run() {
        step.tutorialKeyboard.setOverlayMode(OverlayMode.DARKEN);
        step.tutorialKeyboard.showSwipeDown();
    }
}
