/*
 * Turning the upper wheel on or off, by a tap on its centre, also saves the upper colour; the flag
 * is not passed on.
 */
package com.zenvibex.minuum;

class UpperEnabledListener implements ColorPicker.OnEnabledListener {
    final ColorPickerActivity activity;

    UpperEnabledListener(ColorPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        activity.saveUpperColor();
    }
}
