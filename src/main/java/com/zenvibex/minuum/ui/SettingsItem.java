/*
 * Shift-menu entry with the settings icon. A tap records a usage event, then asks the input
 * controller to open the preferences.
 */
package com.zenvibex.minuum.ui;

import android.view.View;
import android.widget.ImageButton;

import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuumfree.R;

class SettingsItem extends ShiftMenuItem {

    SettingsItem(MinuumKeyboardService service) { super(service); }

    @Override
    void setIcon(ImageButton button) {
        button.setImageResource(R.drawable.icon_settings);
    }

    @Override
    public void onClick(View v) {
        UsageTracker.getInstance().recordEvent(EventType.LAUNCH_SETTINGS_SHIFT_MENU);
        service.getInputController().openPreferences();
    }
}
