/*
 * Click handler that asks the keyboard view's model to switch to its next mode on any click; the
 * clicked view itself is ignored.
 */
package com.zenvibex.minuum.ui;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final MinuumKeyboardView keyboardView;

    ActionClickListener(final MinuumKeyboardView kv) {
        keyboardView = kv;
    }

    @Override
    public void onClick(View view) {
        keyboardView.keyboardModel.switchToNextMode();
    }
}
