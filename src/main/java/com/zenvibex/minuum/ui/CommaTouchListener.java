/*
 * Touch handler for the comma button. While the tutorial controller enables either the comma tap
 * key or the comma long-press key, it feeds each event first to the keyboard view and then to the
 * model's comma handler.
 */
package com.zenvibex.minuum.ui;

import android.view.MotionEvent;
import android.view.View;

import com.zenvibex.minuum.tutorial.KeyEnabledController;
import com.zenvibex.minuum.tutorial.TutorialKey;

/**
 * commaTouchListener
 * ------
 * Passes touch events to the keyboard view and the comma button while it is enabled
 */
/* package */class CommaTouchListener implements View.OnTouchListener {
    final MinuumKeyboardView keyboardView;
    private final KeyEnabledController tutorial;

    CommaTouchListener(MinuumKeyboardView kv,
            KeyEnabledController tc) {
        keyboardView = kv;
        tutorial = tc;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // When neither key is enabled, nothing is forwarded and returning false leaves the event
        // unconsumed.
        if (tutorial.isEnabled(TutorialKey.BUTTON_COMMA)
                || tutorial.isEnabled(TutorialKey.BUTTON_COMMA_LONGPRESS)) {
            keyboardView.handleTouch(motionEvent);
            // The view's general touch handling runs first in every enabled case, but only the
            // comma handler's result decides whether the event is consumed.
            return keyboardView.keyboardModel.getCommaHandler().handleTouch(motionEvent);
        } else {
            return false;
        }
    }
}
