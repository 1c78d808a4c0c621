/*
 * Touch listener that returns false for every event, so it never consumes a touch and the view's
 * own handling always goes ahead.
 */
package com.zenvibex.minuum.ui;

import android.view.MotionEvent;
import android.view.View;

/* package */class NoopTouchListener implements View.OnTouchListener {
    final MinuumKeyboardView keyboardView;

    NoopTouchListener(final MinuumKeyboardView kv) {
        keyboardView = kv;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }
}
