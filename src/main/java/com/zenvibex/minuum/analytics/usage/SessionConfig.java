/*
 * Persists a session's configuration as one Config row plus one ConfigKeyVal row per entry of
 * values, linked through the Config row id. insert must come before update, because update finds
 * its rows by rowId, which is -1 until insert sets it. Each statement is compiled on first use and
 * cached on the object. values is a raw map, and every loop casts its keys and values to String.
 */
package com.zenvibex.minuum.analytics.usage;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** 
 * A session's row in table Config, together with its key/value pairs in table ConfigKeyVal.
 * 
 * `insert` creates a new row and its pairs; `update` rewrites the row and its pairs, inserting
 * pairs that are not stored yet.
 */
public class SessionConfig {
    
    /**
     * Set by insert; update uses it to find the Config row, and each ConfigKeyVal row stores it as
     * its configID.
     */
    long rowId = -1;
    long sessionId;
    long timestampStart;
    long timestampEnd;
    /**
     * Holds String keys and String values; any other type fails with ClassCastException when the
     * pairs are stored or printed.
     */
    Map values;
    
    SQLiteStatement insertConfigStatement, updateConfigStatement, insertKeyValStatement, updateKeyValStatement;
    
    SessionConfig(long sessionId, long timestampStart, long timestampEnd) {
        this.sessionId = sessionId;
        this.timestampStart = timestampStart;
        this.timestampEnd = timestampEnd;
        this.values = new HashMap();
    }
    
    long insert(SQLiteDatabase db) {
        if(insertConfigStatement == null)
            insertConfigStatement = db.compileStatement("INSERT INTO Config (sessionID, timestampStart, timestampEnd) VALUES (?, ?, ?);");
        
        insertConfigStatement.clearBindings();
        insertConfigStatement.bindLong(1, sessionId);
        insertConfigStatement.bindLong(2, timestampStart);
        insertConfigStatement.bindLong(3, timestampEnd);
        // The new row id must exist before the pairs are written, because each pair row stores it
        // as its configID.
        rowId = insertConfigStatement.executeInsert();
        // An empty map stores only the Config row.
        for(Iterator i = values.entrySet().iterator(); i.hasNext(); ) {
        	   Map.Entry entry = (Map.Entry)i.next();
            if(insertKeyValStatement == null)
                insertKeyValStatement = db.compileStatement("INSERT INTO ConfigKeyVal (configID, key, value) VALUES (?, ?, ?);");
            
            insertKeyValStatement.clearBindings();
            insertKeyValStatement.bindLong(1, rowId);
            insertKeyValStatement.bindString(2, (String) entry.getKey());
            insertKeyValStatement.bindString(3, (String) entry.getValue());
            insertKeyValStatement.executeInsert();
        }
        
        return rowId;
    }
    
    int update(SQLiteDatabase db) {
        int updates = 0;
        
        if(updateConfigStatement == null) 
            updateConfigStatement = db.compileStatement("UPDATE Config SET sessionID = ?, timestampStart = ?, timestampEnd = ?  WHERE _id = ?;");
        
        updateConfigStatement.clearBindings();
        updateConfigStatement.bindLong(1, sessionId);
        updateConfigStatement.bindLong(2, timestampStart);
        updateConfigStatement.bindLong(3, timestampEnd);
        // If rowId is still -1, the WHERE clause matches no row and this step counts 0.
        updateConfigStatement.bindLong(4, rowId);
        
        updates += updateConfigStatement.executeUpdateDelete();
        // Pairs removed from values stay in ConfigKeyVal, because only the keys still present are
        // touched.
        for(Iterator i = values.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry)i.next();
            if(updateKeyValStatement == null) 
                updateKeyValStatement = db.compileStatement("UPDATE ConfigKeyVal SET value = ?  WHERE configID = ? AND key = ?;");
            
            updateKeyValStatement.clearBindings();
            updateKeyValStatement.bindString(1, (String) entry.getValue());
            updateKeyValStatement.bindLong(2, rowId);
            updateKeyValStatement.bindString(3, (String) entry.getKey());
            // A pair that is not stored yet updates zero rows and is inserted below.
            int rowUpdates = updateKeyValStatement.executeUpdateDelete();
            
            if (rowUpdates == 0) {
                // A new statement is compiled for each missing pair, rather than reusing the
                // cached insertKeyValStatement.
                SQLiteStatement insertKeyValStatement = db.compileStatement("INSERT INTO ConfigKeyVal (configID, key, value) VALUES (?, ?, ?);");
                insertKeyValStatement.bindLong(1, rowId);
                insertKeyValStatement.bindString(2, (String) entry.getKey());
                insertKeyValStatement.bindString(3, (String) entry.getValue());
                insertKeyValStatement.executeInsert();
                ++rowUpdates;
            } 
            
            // Example: a stored config with three pairs, one of them new, returns 1 + 1 + 1 + 1 =
            // 4.
            updates += rowUpdates;
        }
        
        return updates;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("config: {timestampStart: "); 
        sb.append(this.timestampStart);
        sb.append(", timestampEnd: ");
        sb.append(this.timestampEnd);
        sb.append(", values: {\n");
        for(Iterator i = values.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry)i.next();
            sb.append("\t");
            sb.append((String) entry.getKey());
            sb.append(": ");
            sb.append((String) entry.getValue());
            sb.append(", ");
        }
        sb.append("\n\t}\n");
        sb.append("}");
        
        return sb.toString();
    }
    
    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        if(o instanceof SessionConfig) {
            SessionConfig c = (SessionConfig) o;
            // sessionId is not compared; two configs are equal when their rowId, both timestamps
            // and their value maps match.
            if(c.rowId == this.rowId && 
                    c.timestampStart == this.timestampStart && 
                    c.timestampEnd == this.timestampEnd &&
                    this.hasSameValues(c)) {
                equals = true;
            }
        }
        return equals;
    }
    
    public boolean hasSameValues(SessionConfig c) {
        // Uses Map equality, which needs the same keys with equal values, regardless of order.
        return c.values.equals(this.values);
    }
    
    static void createTables(SQLiteDatabase db) {
        // Config._id aliases the SQLite rowid that executeInsert returns, and
        // ConfigKeyVal.configID holds that id.
        db.execSQL("CREATE TABLE Config (_id INTEGER PRIMARY KEY," +
                "sessionID INTEGER," +
                "timestampStart INTEGER," + 
                "timestampEnd INTEGER);");
        db.execSQL("CREATE TABLE ConfigKeyVal (_id INTEGER PRIMARY KEY," +
                "configID INTEGER," +
                "key TEXT," +
                "value TEXT);");
    }
}
