/*
 * Key listener for EraseStep: every onClear callback replaces the bubble text with the
 * keep-deleting hint, prompting the user to erase more.
 */
package com.zenvibex.minuum.tutorial.steps;

import com.zenvibex.minuum.listener.EmptyInputListener;
import com.zenvibex.minuumfree.R;

class EraseKeepDeletingListener extends EmptyInputListener {

    final EraseStep step;

    EraseKeepDeletingListener(EraseStep step) {
        this.step = step;
    }

    @Override
    public void onClear() {
        step.setHint(R.string.tutorial_erase_keep_deleting);
    }
}
