/*
 * Every change on the lower wheel saves the lower colour through the activity; the colour argument
 * itself is not used here.
 */
package com.zenvibex.minuum;

class LowerColorChangedListener implements ColorPicker.OnColorChangedListener {
    final ColorPickerActivity activity;

    LowerColorChangedListener(ColorPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onColorChanged(int color) {
        activity.saveLowerColor();
    }
}
