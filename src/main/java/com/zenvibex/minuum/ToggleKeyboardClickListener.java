/*
 * Shows or hides the on-screen keyboard when a view is clicked by asking the input method service
 * to toggle soft input, with no extra flags.
 */
package com.zenvibex.minuum;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ToggleKeyboardClickListener implements View.OnClickListener {
    final ChameleonActivity activity;

    ToggleKeyboardClickListener(ChameleonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager mIMM = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        mIMM.toggleSoftInput(0, 0);
    }
}
