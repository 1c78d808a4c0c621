/*
 * Tracks a typing rate in words per minute, counting five characters as one word, from batches of
 * added and deleted characters. Each add or idle call updates the counters and then runs
 * recalculate. That step trims entries to the last ten seconds, recomputes the rolling rate,
 * widens the margin around the target rate and notifies any listener. Call reset first to set the
 * start time and target.
 */
package com.zenvibex.minuum.analytics.usage;

import java.util.Iterator;
import java.util.LinkedList;

public class RateTracker {
    /**
     * Entries are appended in time order, so the first one is always the oldest; recalculate
     * relies on this to measure the time span.
     */
    LinkedList entries;
    float inputRate;
    float targetRate;
    float margin;
    float rate;
    long startTime;
    long idleTime;
    int positiveCount;
    int negativeCount;
    RateListener listener;

    public RateTracker() {
        entries = new LinkedList();
    }

    public void reset(long startTime, float inputRate) {
        this.inputRate = inputRate;
        positiveCount = 0;
        negativeCount = 0;
        this.startTime = startTime;
        idleTime = 0;
        entries.clear();
        rate = 0;
        // Rounds down to a multiple of five, with a floor of 10: an input of 37 gives floor(7.4) =
        // 7, so 35.
        targetRate = (float) (5.0f * Math.floor(inputRate / 5));
        if (targetRate < 10) {
            targetRate = 10;
        }
        margin = 10;
        recalculate();
    }

    public void addPositive(int numCharacters) {
        positiveCount += numCharacters;
        entries.addLast(new RateEntry(this, System.currentTimeMillis(), numCharacters, 0));
        recalculate();
    }

    public int getPositiveCount() {
        return positiveCount;
    }

    public void addNegative(int numCharacters) {
        negativeCount += numCharacters;
        entries.addLast(new RateEntry(this, System.currentTimeMillis(), 0, numCharacters));
        recalculate();
    }

    public int getNegativeCount() {
        return negativeCount;
    }

    public void addIdleTime(long time) {
        idleTime += time;
        long totalTime = System.currentTimeMillis() - startTime;
        // Idle time can never exceed the time elapsed since the start.
        if (idleTime > totalTime) {
            idleTime = totalTime;
        }
        recalculate();
    }

    public long getIdleTime() {
        return idleTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public float getCurrentRate() {
        return getRate();
    }

    public float getLowerBound() {
        float lowerBound = targetRate - margin;
        if (lowerBound > 0) {
            return lowerBound;
        } else {
            return 0;
        }
    }

    public float getUpperBound() {
        return targetRate + margin;
    }

    public float getAverageRate() {
        if (positiveCount - negativeCount > 0 && startTime > 0) {
            // Active time excludes idle time: 100 net characters over 60000 active ms gives
            // 6000000 / 60000 / 5 = 20 words per minute.
            return (60000.0f * (positiveCount - negativeCount)) / (System.currentTimeMillis() - startTime - idleTime) / 5;
        } else {
            return 0;
        }
    }

    public float getRate() {
        return rate;
    }

    public void setListener(RateListener rl) {
        listener = rl;
    }

    public void clearListener() {
        listener = null;
    }

    void recalculate() {
        // Reset totals once deletions have cancelled out all insertions
        if (positiveCount > 0) {
            if (positiveCount - negativeCount <= 0) {
                positiveCount = 0;
                negativeCount = 0;
                // The average then restarts from this moment.
                startTime = System.currentTimeMillis();
                idleTime = 0;
            }
        }
        // Remove any old entries and calculate total
        Iterator i = entries.iterator();
        long nowTime = System.currentTimeMillis();
        int total = 0;
        while (i.hasNext()) {
            RateEntry entry = (RateEntry) i.next();
            if (nowTime - entry.timestamp > 10000) {
                i.remove();
            } else {
                total += entry.positive - entry.negative;
                // If deletions bring the running sum to zero or below, the entries so far are
                // dropped and the sum restarts, so the rate never goes negative.
                if (total <= 0) {
                    i.remove();
                    total = 0;
                }
            }
        }

        if (total < 0) {
            total = 0;
        }

        // Calculate input rate over the entries of the last 10 seconds once there are more than 3, one word every 5 characters.
        if (entries.size() > 3) {
            // With fewer than four entries the previous rate is kept. For example, 50 characters
            // with the oldest entry 5000 ms ago give 3000000 / 5000 / 5 = 120.
            long timeDiff = (nowTime - ((RateEntry) entries.getFirst()).timestamp);
            rate = (60000.0f * total) / timeDiff / 5;
        }
        float newRate = getCurrentRate();
        if (newRate > 0) {
            // Widen the margin to cover the distance from the target rate
            margin = (float) (5.0 * Math.ceil(Math.abs(newRate - targetRate) / 5));
            if (margin < 10) {
                margin = 10;
            }
        }
        if (listener != null) {
            listener.onRateChanged(this);
        }
    }
}
