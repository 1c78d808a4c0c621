/*
 * Closes the current keyboard session when the UsageTracker runs it. It stops listening for layout
 * changes, stamps the end time on the session and config, and records the idle time since the last
 * event. It then writes a typing-speed record and a session-length event in one database
 * transaction. After that it flushes the tracker's buffered data and clears the session state.
 * StorageException is rethrown to the caller, while any other exception is reported and logged so
 * that it does not leave run().
 */
package com.zenvibex.minuum.analytics.usage;

import android.database.sqlite.SQLiteDatabase;

import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.listener.VisibilityListener;
import com.zenvibex.minuum.logging.MinuumLogger;

class SessionEndTask implements Runnable {
        final UsageTracker tracker;
        private final long timestamp;

        SessionEndTask(UsageTracker tracker, long timestamp) {
            super();
            this.tracker = tracker;
            this.timestamp = timestamp;
        }

        @Override
        public void run() {
            try {
                // Without a keyboard the whole task is skipped, and the session state is left as
                // it is.
                if (tracker.keyboard != null) {
                    tracker.keyboard.removeLayoutListener((VisibilityListener) tracker);
                    if (tracker.session != null && tracker.config != null) {
                        tracker.session.timestampEnd = timestamp;
                        tracker.config.timestampEnd = timestamp;
                    }
                    // The gap since the last event is added as idle time before the average is
                    // read, so the final wpm leaves that gap out.
                    tracker.wpmTracker.addIdleTime(timestamp - tracker.lastEventTime);
                    EventRecord eventRecord = new EventRecord(
                            tracker.config.rowId,
                            EventType.IDLE_TIME.id,
                            timestamp - tracker.lastEventTime,
                            timestamp);
                    // The same gap is also buffered as an IDLE_TIME event against the current
                    // config row.
                    tracker.addEventCount(EventType.IDLE_TIME, eventRecord);
                    WpmRecord wpmRecord = new WpmRecord(tracker.wpmTracker.getAverageRate(),
                            tracker.wpmTracker.getPositiveCount(),
                            tracker.wpmTracker.getNegativeCount(),
                            tracker.wpmTracker.getIdleTime(),
                            timestamp - tracker.wpmTracker.getStartTime(),
                            timestamp);

                    SQLiteDatabase db = tracker.dbHelper.getWritableDatabase();
                    db.beginTransaction();
                    try {
                        // Only a session with more insertions than deletions and a positive rate
                        // gets a wpm row.
                        if (wpmRecord.ins - wpmRecord.del > 0 && wpmRecord.wpm > 0) {
                            wpmRecord.insert(db);
                        }

                        // Keep the rate of a session with enough typing and few deletions
                        if (wpmRecord.ins - wpmRecord.del > tracker.minInsertDelete &&
                                wpmRecord.del < tracker.maxDelete && wpmRecord.wpm > 0) {
                            // When the thresholds are not met, startWpm keeps the value it already
                            // had.
                            tracker.startWpm = wpmRecord.wpm;
                        }

                        // The length comes from the end timestamp set above, and the row is
                        // written with config row -1 rather than the current config's row.
                        EventRecord sessionEvent = new EventRecord(
                                -1,
                                EventType.SESSION_TIME.id,
                                tracker.session.timestampEnd - tracker.session.timestampStart,
                                timestamp
                        );
                        sessionEvent.insert(db);

                        // Without this call endTransaction rolls back, so an exception in either
                        // insert discards both rows.
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }

                    // Flushing runs after the transaction commits, and the state is cleared only
                    // if flushing returns normally, because an exception skips the lines below.
                    tracker.flushToDatabase();
                    tracker.config = null;
                    tracker.session = null;
                    // Stays -1 until SessionStartTask sets the next start time.
                    tracker.lastEventTime = -1;

                }
            } catch (Exception e) {
                if (e instanceof StorageException) {
                    throw (StorageException)e;
                }
                CompositeTracker.getInstance().trackException(e, "UsageTracker.sessionEnd");
                MinuumLogger.instance.errorWithThrowable("Crash in UsageTracker.sessionEnd()", e);
            }
        }
    }
