/*
 * Resets the user's learned keyboard data on a worker thread. After logging the action it waits
 * for the keyboard setup to be ready or for downloading to be cleared, calls resetMutable with the
 * current language pack names, then stops the delayed progress dialog; no result message is
 * posted.
 */
package com.zenvibex.minuum;

import com.zenvibex.minuum.analytics.AnalyticsEvent;
import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;

class ResetMutableRunnable implements Runnable {
    final ResetMutableConfirmListener parent;

    ResetMutableRunnable(ResetMutableConfirmListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        CompositeTracker.getInstance().trackEvent(AnalyticsEvent.TRIGGER_RESET_MUTABLE);
        UsageTracker.getInstance().recordEvent(EventType.USERDATA_RESET);
        while (parent.parent.fragment.downloading && !parent.parent.fragment.application.getKeyboardSetup().isReady())
            Thread.yield();
        parent.parent.fragment.application.getKeyboardSetup().resetMutable(parent.parent.fragment.application.getLanguageManager().getPackNames());
        parent.parent.fragment.delayedProgressDialog.stop();
    }
}
