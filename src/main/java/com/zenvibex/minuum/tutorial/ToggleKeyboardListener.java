/*
 * Click handler that asks the InputMethodManager to toggle the soft keyboard, passing
 * SHOW_IMPLICIT as the show flag and no hide flags.
 */
package com.zenvibex.minuum.tutorial;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ToggleKeyboardListener implements View.OnClickListener {
    final TutorialActivity activity;

    ToggleKeyboardListener(TutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }
}
