/*
 * Touch handler for the delete button that forwards events to the model's delete handler, but only
 * while the tutorial controller enables the delete tap key or the delete long-press key.
 */
package com.zenvibex.minuum.ui;

import android.view.MotionEvent;
import android.view.View;

import com.zenvibex.minuum.tutorial.KeyEnabledController;
import com.zenvibex.minuum.tutorial.TutorialKey;

/**
 * deleteTouchListener
 * ------
 * Passes touch events to the delete button while it is enabled
 */

/* package */class DeleteTouchListener implements View.OnTouchListener {
    final MinuumKeyboardView keyboardView;
    private final KeyEnabledController tutorial;

    DeleteTouchListener(MinuumKeyboardView kv,
            KeyEnabledController tc) {
        keyboardView = kv;
        tutorial = tc;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Unlike the comma and period listeners, this does not call the keyboard view's own
        // handleTouch, so only the delete handler sees the event.
        if (tutorial.isEnabled(TutorialKey.BUTTON_DELETE)
                || tutorial.isEnabled(TutorialKey.BUTTON_DELETE_LONGPRESS)) {
            return keyboardView.keyboardModel.getDeleteHandler().handleTouch(motionEvent);
        } else {
            return false;
        }
    }
}
