/*
 * Touch handler that resets the model's highlight and press state on touch down and toggles
 * autocorrect on touch up.
 */
package com.zenvibex.minuum.ui;

import android.view.MotionEvent;
import android.view.View;

/* package */class KeyDownTouchListener implements View.OnTouchListener {
    final MinuumKeyboardView keyboardView;

    KeyDownTouchListener(final MinuumKeyboardView kv) {
        keyboardView = kv;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // On touch down, reset highlight and press state
            keyboardView.keyboardModel.resetHighlight();
            keyboardView.keyboardModel.setPressAlpha(1.0f);
            keyboardView.keyboardModel.setPressState(0);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            keyboardView.keyboardModel.toggleAutocorrect();
        }

        // Every event is consumed, including moves and cancels. Consuming ACTION_DOWN is what
        // keeps the rest of the gesture coming to this listener, so the ACTION_UP branch can run.
        return true;
    }
}
