/*
 * Records one usage event on a background thread. The event's id is checked against
 * UsageTracker.trackedEvents. An untracked event, or any event while the tracker lacks a session
 * or config, is written straight to the database in a transaction with -1 in place of the config
 * row id. Otherwise any pending config is swapped in after a flush, a gap of more than 2 seconds
 * since lastEventTime is counted as idle time, and the event is added to the tracker's counts.
 * StorageException is rethrown; other failures are reported and logged.
 */
package com.zenvibex.minuum.analytics.usage;

import android.database.sqlite.SQLiteDatabase;

import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.logging.MinuumLogger;

class EventTask implements Runnable {
    final UsageTracker tracker;
    private final long timestamp;
    private final int value;
    private final EventType eventType;


    EventTask(UsageTracker tracker, EventType eventType, long timestamp, int value) {
        super();
        this.tracker = tracker;
        this.eventType = eventType;
        this.timestamp = timestamp;
        this.value = value;
    }

    @Override
    public void run() {
        try {
            // A null event type is dropped without writing anything.
            if (this.eventType == null) {
                return;
            }


            boolean tracked = false;


            EventType[] trackedEvents = UsageTracker.trackedEvents;
            int count = trackedEvents.length;
            int index = 0;

            // Matching is by id, not by reference, so a distinct EventType instance with a tracked
            // id still counts as tracked.
            while (index < count) {
                EventType trackedEvent = trackedEvents[index];
                if (this.eventType.id == trackedEvent.id) {
                    tracked = true;
                    break;
                }
                ++index;
            }



            if (this.tracker.session == null || this.tracker.config == null || !tracked) {
                SQLiteDatabase database = this.tracker.dbHelper.getWritableDatabase();

                // The insert commits only if it returns normally; endTransaction in the finally
                // block rolls it back otherwise.
                database.beginTransaction();
                try {
                    EventRecord pendingRecord = new EventRecord(-1, this.eventType.id, this.value, this.timestamp);
                    pendingRecord.insert(database);

                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                return;
            }


            // Counts gathered under the old config are flushed to the database before the pending
            // config replaces it.
            if (this.tracker.pendingConfig != null) {
                this.tracker.flushToDatabase();
                this.tracker.config = this.tracker.pendingConfig;
                this.tracker.pendingConfig = null;
            }

            EventRecord record;
            // Example: with lastEventTime 10000 and timestamp 13500, the 3500 ms gap adds an
            // IDLE_TIME record of 3500 before the event itself; a gap of exactly 2000 adds none.
            if (this.timestamp - this.tracker.lastEventTime > 2000L) {
                this.tracker.wpmTracker.addIdleTime(this.timestamp - this.tracker.lastEventTime);




                record = new EventRecord(this.tracker.config.rowId, EventType.IDLE_TIME.id, this.timestamp - this.tracker.lastEventTime, this.timestamp);
                this.tracker.addEventCount(EventType.IDLE_TIME, record);
            }

            record = new EventRecord(this.tracker.config.rowId, this.eventType.id, this.value, this.timestamp);
            this.tracker.addEventCount(this.eventType, record);
            // lastEventTime moves only on this path, so events written straight to the database
            // never shorten the next idle gap.
            this.tracker.lastEventTime = this.timestamp;
            return;
        } catch (Exception e) {
            if (e instanceof StorageException) {
                throw (StorageException) e;
            }

            CompositeTracker.getInstance().trackException(e, "UsageTracker.event");
            MinuumLogger.instance.errorWithThrowable("Crash in UsageTracker.event()", e);
        }
    }
}
