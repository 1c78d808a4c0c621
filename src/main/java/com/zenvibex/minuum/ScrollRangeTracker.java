/*
 * Listens for selected indices, keeping the smallest non-negative index seen in minValue and the
 * most recently selected index in maxValue.
 */
package com.zenvibex.minuum;

import com.zenvibex.minuum.ui.IndexSelectListener;

class ScrollRangeTracker implements IndexSelectListener {
    int minValue, maxValue;
    final CheatSheetActivity activity;

    public ScrollRangeTracker(CheatSheetActivity activity) {
        this.activity = activity;
        reset();
    }

    @Override
    public void onIndexSelected(int index) {
        // Selecting 5, 2, 7 after reset gives minValue 2 and maxValue 7; negative indices only
        // change maxValue.
        if (index < minValue && index>=0) minValue = index;
        maxValue = index;
    }

    public void reset() {
        minValue = Integer.MAX_VALUE;
        maxValue = 0;
    }
}
