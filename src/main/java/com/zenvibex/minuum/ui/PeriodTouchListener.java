/*
 * Touch handler for the period button. While the tutorial controller enables either the period tap
 * key or the period long-press key, it feeds each event first to the keyboard view and then to the
 * model's period handler.
 */
package com.zenvibex.minuum.ui;

import android.view.MotionEvent;
import android.view.View;

import com.zenvibex.minuum.tutorial.KeyEnabledController;
import com.zenvibex.minuum.tutorial.TutorialKey;

/**
 * periodTouchListener
 * ------
 * Passes touch events to the keyboard view and the period button while it is enabled
 */

/* package */class PeriodTouchListener implements View.OnTouchListener {
    final MinuumKeyboardView keyboardView;
    private final KeyEnabledController tutorial;

    PeriodTouchListener(MinuumKeyboardView kv,
            KeyEnabledController tc) {
        keyboardView = kv;
        tutorial = tc;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // When neither key is enabled, nothing is forwarded and returning false leaves the event
        // unconsumed.
        if (tutorial.isEnabled(TutorialKey.BUTTON_PERIOD)
                || tutorial.isEnabled(TutorialKey.BUTTON_PERIOD_LONGPRESS)) {
            keyboardView.handleTouch(motionEvent);
            // The view's general touch handling runs first in every enabled case, but only the
            // period handler's result decides whether the event is consumed.
            return keyboardView.keyboardModel.getPeriodHandler().handleTouch(motionEvent);
        } else {
            return false;
        }
    }
}
