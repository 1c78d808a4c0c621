/*
 * Holds one sample of six values and writes it as a row of the WPMRecord table through a compiled
 * statement cached on the instance. id starts at -1 and takes the row id returned by insert.
 * createTable defines the table with _id as its integer primary key.
 */
package com.zenvibex.minuum.analytics.usage;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class WpmRecord {
    /**
     * Compiled on the first insert against that call's database; later inserts on this instance
     * reuse it even if passed a different database.
     */
    SQLiteStatement statement;
    long duration;
    long timestamp;
    float wpm;
    int ins;
    int del;
    long idle;
    long id;

    WpmRecord(float wpm, int ins, int del, long idle, long duration, long timestamp) {
        super();
        // -1 marks a record that has not been inserted yet.
        this.id = -1;
        this.wpm = wpm;
        this.ins = ins;
        this.del = del;
        this.idle = idle;
        this.duration = duration;
        this.timestamp = timestamp;
    }

    long insert(SQLiteDatabase database) {
        if (this.statement == null) {
            this.statement = database.compileStatement("INSERT INTO WPMRecord (wpm, ins, del, idle, duration, timestamp) VALUES (?, ?, ?, ?, ?, ?);");
        }

        // Bindings left from a previous insert are cleared before rebinding; wpm is widened from
        // float to double for the REAL column.
        this.statement.clearBindings();
        this.statement.bindDouble(1, (double) this.wpm);
        this.statement.bindLong(2, (long) this.ins);
        this.statement.bindLong(3, (long) this.del);
        this.statement.bindLong(4, this.idle);
        this.statement.bindLong(5, this.duration);
        this.statement.bindLong(6, this.timestamp);
        // executeInsert returns the new row id, or -1 if the insert failed, and that value is kept
        // in id.
        this.id = this.statement.executeInsert();
        return this.id;
    }

    @Override
    public String toString() {
        return "wpmrecord: {wpm: " + this.wpm + ", ins: " + this.ins + ", del: " + this.del + ", idle: " + this.idle + ", duration: " + this.duration + ", timestamp: " + this.timestamp + "}";
    }

    @Override
    public boolean equals(Object object) {
        boolean equal = false;
        if (object instanceof WpmRecord) {
            WpmRecord other = (WpmRecord) object;

            // id is part of equality, so an inserted record never equals an otherwise identical
            // record that has not been inserted.
            if (other.id == this.id && other.wpm == this.wpm && other.ins == this.ins && other.del == this.del && other.idle == this.idle && other.duration == this.duration && other.timestamp == this.timestamp) {
                equal = true;
            }
        }

        return equal;
    }

    static void createTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE WPMRecord (_id INTEGER PRIMARY KEY,wpm REAL,ins INTEGER,del INTEGER,idle INTEGER,duration INTEGER,timestamp INTEGER);");
    }
}
