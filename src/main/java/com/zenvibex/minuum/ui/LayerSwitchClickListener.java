/*
 * Click handler for the layer-switch button. It records a usage event on every click, and switches
 * the model to its alternate mode only when the tutorial enables the number-mode key.
 */
package com.zenvibex.minuum.ui;

import android.view.View;

import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuum.tutorial.KeyEnabledController;
import com.zenvibex.minuum.tutorial.TutorialKey;

/* package */class LayerSwitchClickListener implements View.OnClickListener {
    final MinuumKeyboardView keyboardView;
    private final KeyEnabledController tutorial;

    LayerSwitchClickListener(final MinuumKeyboardView kv, final KeyEnabledController tc) {
        keyboardView = kv;
        tutorial = tc;
    }

    @Override
    public void onClick(View view) {
        // The event is recorded before the tutorial check, so clicks are counted even when the
        // switch is blocked.
        UsageTracker.getInstance().recordEvent(EventType.LAYER_SWITCH_BUTTON);
        if (tutorial.isEnabled(TutorialKey.BUTTON_NUM_MODE)) {
            keyboardView.keyboardModel.switchToAlternateMode();
        }
    }
}
