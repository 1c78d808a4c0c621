/*
 * Runs after the two-finger delay. If the detector's last seen pointer count is still two, it
 * records a two-finger toggle usage event, plus an analytics event in two-dimensional mode.
 */
package com.zenvibex.minuum.input;

import com.zenvibex.minuum.analytics.AnalyticsEvent;
import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;

class TwoFingerTimeoutRunnable implements Runnable {

  final TwoFingerGestureDetector owner;

  TwoFingerTimeoutRunnable(TwoFingerGestureDetector owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    if (owner.pointerCount == 2) {
      UsageTracker.getInstance().recordEvent(EventType.TOGGLE_FULL_MINI_TWO_FINGER);
      if (owner.host.isTwoDimensional()) {
        CompositeTracker.getInstance().trackEvent(AnalyticsEvent.TRIGGER_2D_MODE_2FINGER);
      }
    }
    // Runs whatever the pointer count, so the detector always clears twoFingerDown and reports a
    // release.
    owner.onTapTimeout();
  }
}
