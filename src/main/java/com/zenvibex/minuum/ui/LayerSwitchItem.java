/*
 * Shift-menu entry that records a usage event and switches the input controller to the keyboard
 * mode given at construction.
 */
package com.zenvibex.minuum.ui;

import android.view.View;
import android.widget.ImageButton;

import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuum.layout.KeyboardMode;
import com.zenvibex.minuumfree.R;

class LayerSwitchItem extends ShiftMenuItem {

    private KeyboardMode layer;

    public LayerSwitchItem(MinuumKeyboardService service, KeyboardMode layer) {
        super(service);
        this.layer = layer;
    }

    @Override
    public void onClick(View v) {
        UsageTracker.getInstance().recordEvent(EventType.LAYER_SWITCH_SHIFT_MENU);
        service.getInputController().changeKeyboard(layer);
    }

    @Override
    void setIcon(ImageButton button) {
        // The icon depends on the current layout at the moment setIcon runs, not on the layer
        // field: the num icon while a letters layout is active, otherwise the qaz icon.
        boolean preferNum = service.getInputController().getKeyboardLayout().isLetters();
        button.setImageResource(preferNum ? R.drawable.icon_num : R.drawable.icon_qaz);
    }
}
