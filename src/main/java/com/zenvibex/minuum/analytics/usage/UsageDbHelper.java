/*
 * Opens the SQLite database usagetrackerdb at schema version 10. A fresh database gets all six
 * tables. An upgrade to a higher version rebuilds the EventType table, then creates or rebuilds
 * other tables depending on which version thresholds lie between the old and new versions.
 */
package com.zenvibex.minuum.analytics.usage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvibex.minuum.logging.MinuumLogger;

public class UsageDbHelper extends SQLiteOpenHelper {
    final UsageTracker tracker;

    public UsageDbHelper(UsageTracker tracker, Context context) {
        super(context, "usagetrackerdb", null, 10);
        this.tracker = tracker;
    }

    public void onCreate(SQLiteDatabase database) {
        MinuumLogger.instance.debug("Creating UsageTracker db");
        UsageSession.createTable(database);
        SessionConfig.createTables(database);
        EventType.createTable(database);
        EventRecord.createTable(database);
        WpmRecord.createTable(database);
        ExperimentBins.createTable(database);
    }

    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        MinuumLogger.instance.debug("Upgrading UsageTracker db from " + oldVersion + " to " + newVersion);
        // EventType is dropped and recreated, discarding its rows, on every upgrade to a higher
        // version.
        if (newVersion > oldVersion) {
            EventType.dropTable(database);
            EventType.createTable(database);
        }

        if (oldVersion < 5 && newVersion >= 5) {
            WpmRecord.createTable(database);
        }

        // Example: upgrading from 3 to 10 creates WpmRecord, creates ExperimentBins, then drops
        // and recreates ExperimentBins; upgrading from 4 to 10 creates WpmRecord and only rebuilds
        // ExperimentBins.
        if (oldVersion < 4 && newVersion >= 4) {
            ExperimentBins.createTable(database);
        }

        //重建ExperimentBins表
        if ( oldVersion < 10 && newVersion >= 10 ) {
            ExperimentBins.dropTable(database);
            ExperimentBins.createTable(database);
        }

    }
}
