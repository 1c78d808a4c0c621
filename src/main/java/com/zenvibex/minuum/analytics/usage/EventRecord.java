/*
 * Stores one usage event as a row of the Event table, holding a config id, a type id, a value and
 * a timestamp. insert writes the row and keeps the new row id, and createTable must already have
 * run on the database.
 */
package com.zenvibex.minuum.analytics.usage;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class EventRecord {

    /**
     * Stays -1 until an insert succeeds, and also after a failed one, because executeInsert
     * returns -1 on failure.
     */
    long rowId = -1;
    long configId;
    long typeId;
    long value;
    long timestamp;
    
    SQLiteStatement insertStatement;
    
    EventRecord(long configId, long typeId, long value, long timestamp) {
        this.configId = configId;
        this.typeId = typeId;
        this.value = value;
        this.timestamp = timestamp;
    }
    
    long insert(SQLiteDatabase db) {
        // The statement is compiled once per record and tied to the first database passed in;
        // later calls reuse it with fresh bindings.
        if(insertStatement == null)
            insertStatement = db.compileStatement("INSERT INTO Event (configID, typeID, value, timestamp) VALUES (?, ?, ?, ?);");
        
        insertStatement.clearBindings();
        insertStatement.bindLong(1, configId);
        insertStatement.bindLong(2, typeId);
        insertStatement.bindLong(3, value);
        insertStatement.bindLong(4, timestamp);
        rowId = insertStatement.executeInsert();
        
        return rowId;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("event: {type: ");
        // The type appears through EventType.fromId rather than as a bare number.
        sb.append(EventType.fromId(this.typeId));
        sb.append(", value: ");
        sb.append(this.value);
        sb.append(", timestamp: ");
        sb.append(this.timestamp);
        sb.append(", configID: ");
        sb.append(this.configId);
        sb.append("}");
        return sb.toString();
    }
    
    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        if(o instanceof EventRecord) {
            EventRecord c = (EventRecord) o;
            // typeId is not compared, so two records that differ only in type count as equal.
            if(c.rowId == this.rowId && 
                    c.configId == this.configId && 
                    c.value == this.value &&
                    c.timestamp == this.timestamp) {
                equals = true;
            }
        }
        return equals;
    }
    
    static void createTable(SQLiteDatabase db) {
        // _id INTEGER PRIMARY KEY aliases SQLite's rowid, which is the id that executeInsert
        // returns.
        db.execSQL("CREATE TABLE Event (_id INTEGER PRIMARY KEY," +
                "configID INTEGER," + 
                "typeID INTEGER," +
                "value INTEGER," + 
                "timestamp INTEGER);");
    }
}
