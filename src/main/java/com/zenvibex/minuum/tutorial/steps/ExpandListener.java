/*
 * When the keyboard becomes hidden during the collapse step, waits 300 ms and then completes that
 * step and advances the tutorial.
 */
package com.zenvibex.minuum.tutorial.steps;

import com.zenvibex.minuum.listener.EmptyVisibilityListener;

class ExpandListener extends EmptyVisibilityListener {

    final CollapseStep step;

    ExpandListener(CollapseStep step) {
        this.step = step;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (!visible) {
            step.host.getHandler().postDelayed(new HideStepRunnable(this), 300);
        }
    }
}
