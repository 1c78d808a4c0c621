/*
 * Delayed action posted by PopupKeyHandler after the smiley option is released: it toggles the
 * keyboard extras through the owner's controller and records the toggle with both the usage and
 * analytics trackers.
 */
package com.zenvibex.minuum.input;

import com.zenvibex.minuum.analytics.AnalyticsEvent;
import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;

class ToggleExtrasRunnable implements Runnable {

    final PopupKeyHandler owner;

    ToggleExtrasRunnable(PopupKeyHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.keyboard.toggleExtras();
        UsageTracker.getInstance().recordEvent(EventType.TOGGLE_EXTRAS_SPACEBAR_BUTTON);
        CompositeTracker.getInstance().trackEvent(AnalyticsEvent.TOGGLE_EXTRAS_COMMA_KEY);
    }
}
