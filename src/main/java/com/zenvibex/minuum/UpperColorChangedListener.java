/*
 * Every change on the upper wheel saves the upper colour through the activity; the colour argument
 * itself is not used here.
 */
package com.zenvibex.minuum;

class UpperColorChangedListener implements ColorPicker.OnColorChangedListener {
    final ColorPickerActivity activity;

    UpperColorChangedListener(ColorPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onColorChanged(int color) {
        activity.saveUpperColor();
    }
}
