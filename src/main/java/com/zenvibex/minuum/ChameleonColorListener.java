/*
 * Each colour change on the wheel makes the chameleon activity save its selection; the colour
 * argument itself goes unused.
 */
package com.zenvibex.minuum;

class ChameleonColorListener implements ColorPicker.OnColorChangedListener {
    final ChameleonActivity activity;

    ChameleonColorListener(ChameleonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onColorChanged(int color) {
        activity.saveColorSelection();
    }
}
