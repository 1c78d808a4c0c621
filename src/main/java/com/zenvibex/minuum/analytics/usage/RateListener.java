/*
 * Callback that RateTracker calls synchronously after each recalculation.
 */
package com.zenvibex.minuum.analytics.usage;

public interface RateListener {
    void onRateChanged(RateTracker rateTracker);
}
