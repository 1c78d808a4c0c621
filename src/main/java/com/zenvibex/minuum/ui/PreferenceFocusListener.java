/*
 * Focus listener for a seek-bar preference dialog. When the watched view gains focus outside the
 * alternate build, it asks the dialog's window to keep the soft keyboard visible; losing focus
 * does nothing.
 */
package com.zenvibex.minuum.ui;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;

import com.zenvibex.minuum.BuildFlags;

class PreferenceFocusListener implements View.OnFocusChangeListener {
    final SeekBarPreference preference;
    private final Dialog dialog;

    PreferenceFocusListener(SeekBarPreference preference, Dialog dialog) {
        this.preference = preference;
        this.dialog = dialog;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && !BuildFlags.IS_ALTERNATE_BUILD) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
