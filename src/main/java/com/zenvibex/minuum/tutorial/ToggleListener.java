/*
 * Check-change listener bound to one map entry. When its button flips, it sets that entry's
 * TutorialKey in the controller to match the checked state.
 */
package com.zenvibex.minuum.tutorial;

import android.widget.CompoundButton;

import java.util.Map;

class ToggleListener implements CompoundButton.OnCheckedChangeListener {
    final TestingActivity activity;
    private final KeyEnabledController controller;
    private final Map.Entry entry;

    ToggleListener(TestingActivity activity, KeyEnabledController controller, Map.Entry entry) {
        this.activity = activity;
        this.controller = controller;
        this.entry = entry;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The entry's key must be a TutorialKey, or the cast throws.
        controller.setEnabled((TutorialKey) entry.getKey(), b);
    }
}
