/*
 * Opens a new keyboard session: registers the tracker for layout changes and flushes buffered
 * events from an earlier session, using this start time as their end. It then creates a fresh
 * session and config stamped with the start time. StorageException is rethrown, and any other
 * exception is reported and logged.
 */
package com.zenvibex.minuum.analytics.usage;

import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.listener.VisibilityListener;
import com.zenvibex.minuum.logging.MinuumLogger;

class SessionStartTask implements Runnable {
        final UsageTracker tracker;
        private final long timestamp;

        SessionStartTask(UsageTracker tracker, long timestamp) {
            super();
            this.tracker = tracker;
            this.timestamp = timestamp;
        }

        @Override
        public void run() {
            try {
                tracker.keyboard.addLayoutListener((VisibilityListener) tracker);
                // Counts buffered before this start are closed at this timestamp and written out,
                // so they do not mix into the new session.
                if (tracker.eventCounts.size() > 0) {
                    if (tracker.session != null && tracker.config != null) {
                        tracker.session.timestampEnd = timestamp;
                        tracker.config.timestampEnd = timestamp;
                    }
                    tracker.flushToDatabase();
                }
                tracker.session = null;
                tracker.config = null;
                tracker.lastEventTime = timestamp;
                tracker.session = new UsageSession(timestamp, -1);
                // reset config attributes
                tracker.config = new SessionConfig(tracker.session.id, timestamp, -1);
                tracker.fillConfigAttributes(tracker.config);
            } catch (Exception e) {
                if (e instanceof StorageException) {
                    throw (StorageException)e;
                }
                CompositeTracker.getInstance().trackException(e, "UsageTracker.sessionStart");
                MinuumLogger.instance.errorWithThrowable("Crash in UsageTracker.sessionStart()", e);
            }
        }
    }
