/*
 * Writes one experiment bin row to the tracker's database when the UsageTracker runs the posted
 * task.
 */
package com.zenvibex.minuum.analytics.usage;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

// Inserts an experiment into the database.
class ExperimentInsertTask implements Runnable {
    private final int bin;
    private final String name;
    private final int range;

    /* package */ ExperimentInsertTask(int bin, String name, int range) {
        super();
        this.bin = bin;
        this.name = name;
        this.range = range;
    }

    @Override
    public void run() {
        SQLiteDatabase db = UsageTracker.getInstance().getDatabase();
        ContentValues cv = new ContentValues();
        cv.put("bin", bin);
        cv.put("name", name);
        cv.put("range", range);
        // With CONFLICT_IGNORE, an insert for a name that is already stored is dropped silently,
        // keeping the earlier bin and range.
        db.insertWithOnConflict("Experiment", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
    }
}
