/*
 * Passes the switch's new checked state to the activity's applyColorMode on every change, whether
 * the user or code made it.
 */
package com.zenvibex.minuum;

import android.widget.CompoundButton;

class ThemeSwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final ColorPickerActivity activity;

    ThemeSwitchCheckedListener(ColorPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.applyColorMode(isChecked);
    }
}
