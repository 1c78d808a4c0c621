/*
 * Turning the lower wheel on or off, by a tap on its centre, also saves the lower colour; the flag
 * is not passed on.
 */
package com.zenvibex.minuum;

class LowerEnabledListener implements ColorPicker.OnEnabledListener {
    final ColorPickerActivity activity;

    LowerEnabledListener(ColorPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        activity.saveLowerColor();
    }
}
