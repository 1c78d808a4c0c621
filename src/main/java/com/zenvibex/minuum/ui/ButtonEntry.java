/*
 * Pairs a popup button with the coordinate mapper that ViewUtils builds for it, so each button can
 * be hit-tested in its own coordinates.
 */
package com.zenvibex.minuum.ui;

import android.widget.ImageButton;

import com.zenvibex.minuum.MinuumKeyboardService;

class ButtonEntry {
    ImageButton button;
    CoordinateMapper mapper;

    ButtonEntry(MinuumKeyboardService service, ImageButton button) {
        this.button = button;
        this.mapper = ViewUtils.getPositionTracker(service, button);
    }
}
