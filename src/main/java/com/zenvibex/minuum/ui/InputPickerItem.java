/*
 * Shift-menu entry with an ellipsis icon. A tap records the event with both analytics trackers,
 * then uses the service as a Context to get the InputMethodManager and show the system input
 * method picker.
 */
package com.zenvibex.minuum.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.analytics.AnalyticsEvent;
import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuumfree.R;

class InputPickerItem extends ShiftMenuItem {
    InputPickerItem(MinuumKeyboardService service) { super(service); }

    @Override
    void setIcon(ImageButton button) {
        button.setImageResource(R.drawable.icon_ellipsis);
    }

    @Override
    public void onClick(View v) {
        // Both trackers record the event before the system call that opens the picker.
        CompositeTracker.getInstance().trackEvent(AnalyticsEvent.TRIGGER_INPUT_METHOD_PICKER);
        UsageTracker.getInstance().recordEvent(EventType.LAUNCH_IME_PICKER_SHIFT_MENU);

        ((InputMethodManager) service
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .showInputMethodPicker();
    }
}
