package com.zenvibex.minuum.tutorial.steps;

import com.zenvibex.minuum.listener.EmptyInputListener;

/**
 * Ends the erase step once the input field is empty. The field is checked a moment after the delete,
 * because the EditText is updated after the keyboard's callback.
 */
class EraseCompleteListener extends EmptyInputListener implements Runnable {

    final EraseStep step;

    EraseCompleteListener(EraseStep step) {
        this.step = step;
    }

    @Override
    public void onClear() {
        step.host.getHandler().postDelayed(this, 100);
    }

    @Override
    public void onDelete() {
        step.host.getHandler().postDelayed(this, 100);
    }

    @Override
    public void run() {
        CharSequence text = step.activity.getInputField().getText();
        if (text == null || text.length() == 0) {
            step.completeAndAdvance();
        }
    }
}
