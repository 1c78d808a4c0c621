/*
 * Runs one background dispatch pass for the usage tracker. When the tracker has no session or no
 * config, it records a new dispatch time and prunes old records, at most once per 12 hours unless
 * forced. Every path that returns or rethrows clears the tracker's shared saveInProgress flag.
 */
package com.zenvibex.minuum.analytics.usage;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.logging.MinuumLogger;

class DispatchTask implements Runnable {
    final UsageTracker tracker;
    private final boolean force;
     private final long timestamp;


    DispatchTask(UsageTracker tracker, boolean force, long timestamp) {
        this.tracker = tracker;
        this.force = force;
        this.timestamp = timestamp;
    }

    public void run() {
        // With both a session and a config present, nothing is pruned and only the flag is reset.
        if (this.tracker.session != null && this.tracker.config != null) {
            this.tracker.saveInProgress.set(false);

        } else {
            try {
                long lastDispatchPoint = AppSettings.getLastReportDispatch();

                //距上次分发超过12小时或强制分发时执行
                if (this.force || this.timestamp - lastDispatchPoint > 43200000L) {
                    // The new dispatch point is stored before pruning, so a prune that throws
                    // still moves the 12-hour window forward.
                    AppSettings.setLastReportDispatch(this.timestamp);
                    this.tracker.pruneOldRecords(2000, 1000);
                }

                this.tracker.saveInProgress.set(false);

            } catch (Exception e) {
                // The flag is reset before the rethrow below, so a StorageException does not leave
                // it set.
                this.tracker.saveInProgress.set(false);

                // StorageException propagates to the running thread; every other exception is
                // reported, logged and swallowed.
                if (e instanceof StorageException) {
                    throw (StorageException) e;
                }

                CompositeTracker.getInstance().trackException(e, "UsageTracker.dispatchPoint");
                MinuumLogger.instance.errorWithThrowable("Crash in UsageTracker.dispatchPoint()", e);
                return;
            }
        }
    }
}
