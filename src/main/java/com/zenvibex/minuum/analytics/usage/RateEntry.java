/*
 * Holds one timestamped change for RateTracker, which fills either the positive or the negative
 * count and leaves the other zero.
 */
package com.zenvibex.minuum.analytics.usage;

/* package */ class RateEntry {

    final RateTracker tracker;
    long timestamp;
    int positive;
    int negative;

    RateEntry(RateTracker tracker, long timestamp, int positive, int negative) {
        super();
        this.tracker = tracker;
        this.timestamp = timestamp;
        this.positive = positive;
        this.negative = negative;
    }
}
