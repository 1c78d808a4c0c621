/*
 * Delayed action from CollapseStep that switches the step's bubble to the drag-down hint text.
 */
package com.zenvibex.minuum.tutorial.steps;

import com.zenvibex.minuumfree.R;

class DragDownHintRunnable implements Runnable {
    final CollapseStep step;

    DragDownHintRunnable(CollapseStep step) {
        this.step = step;
    }

    @Override
    public void run() {
        step.setHint(R.string.tutorial_collapse_drag_down);
    }
}
