package com.zenvibex.minuum.analytics.usage;

import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.logging.MinuumLogger;

//Run when configs change
class ConfigChangeTask implements Runnable {
    final UsageTracker tracker;
    private final long timestamp;

    ConfigChangeTask(UsageTracker tracker, long timestamp) {
        this.tracker = tracker;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        try {
            //First make sure we're associated with a keyboard and a session
            if(tracker.keyboard != null && tracker.session != null && tracker.config != null) {
                // The end timestamp stays -1 until the config is closed; only the remaining
                // attributes are filled in from the tracker.
                SessionConfig newConfig = new SessionConfig(tracker.session.id, timestamp, -1);
                tracker.fillConfigAttributes(newConfig);

                // A config that differs from the current one closes it at this timestamp and
                // becomes pending, unless an equal config is already pending.
                if (!newConfig.hasSameValues(tracker.config)) {
                    if(tracker.pendingConfig == null || !newConfig.hasSameValues(tracker.pendingConfig)) {
                        //Is a different config
                        tracker.config.timestampEnd = timestamp;
                        tracker.pendingConfig = newConfig;
                    }
                    //else the same config is already pending
                } else {
                    //New config is same as previous config, just carry on, clear pending config
                    tracker.pendingConfig = null;
                }

            }
        } catch(Exception e) {
            // Storage failures are rethrown; any other exception is reported and swallowed.
            if(e instanceof StorageException) {
                throw (StorageException)e;
            }
            CompositeTracker.getInstance().trackException(e, "UsageTracker.configChange");
            MinuumLogger.instance.errorWithThrowable("Crash in UsageTracker.configChange()", e);
        }
    }
}
