/*
 * Holds the start and end times of one keyboard session and writes them to the Session table.
 * insert stores the row and keeps its generated id, and update then rewrites both timestamps on
 * that row. Each statement is compiled on first use and reused afterwards. SessionStartTask
 * creates a session with an end time of -1.
 */
package com.zenvibex.minuum.analytics.usage;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class UsageSession {
	        /**
	         * Stays -1 until insert runs; update matches rows by this id, so before insert it
	         * changes nothing.
	         */
	        long id = -1;
	        long timestampStart;
	        long timestampEnd;
	        
	        /**
	         * Compiled once per instance and then reused, so later calls that pass a different
	         * database still run on the first one.
	         */
	        SQLiteStatement insertStatement;
	        SQLiteStatement updateStatement;
	        
	        UsageSession(long timestampStart, long timestampEnd) {
	            this.timestampStart = timestampStart;
	            this.timestampEnd = timestampEnd;
	        }
	        
	        long insert(SQLiteDatabase db) {
	            if (insertStatement == null) {
	                StringBuilder stringBuilder = new StringBuilder();
	                stringBuilder.append("INSERT INTO Session (timestampStart, timestampEnd)")
	                        .append(" VALUES ")
	                        .append("(?, ?);");
	                insertStatement = db.compileStatement(stringBuilder.toString());
	            }
	            int i = 1;
	            // Clearing drops the values from the previous run; binding indexes start at 1.
	            insertStatement.clearBindings();
	            insertStatement.bindLong(i++, timestampStart);
	            insertStatement.bindLong(i++, timestampEnd);
	            // _id is INTEGER PRIMARY KEY, so the returned row id is the session's _id.
	            id = insertStatement.executeInsert();
	            return id;
	        }
	        
	        int update(SQLiteDatabase db) {
	            if (updateStatement == null) {
	                StringBuilder stringBuilder = new StringBuilder();
	                stringBuilder.append("UPDATE Session SET ")
	                        .append("timestampStart = ?,")
	                        .append(" timestampEnd = ? ")
	                        .append(" WHERE _id = ?;");
	                updateStatement = db.compileStatement(stringBuilder.toString());
	            }
	            int i = 1;
	            updateStatement.clearBindings();
	            updateStatement.bindLong(i++, timestampStart);
	            updateStatement.bindLong(i++, timestampEnd);
	            updateStatement.bindLong(i++, id);
	            // Returns the number of rows changed: 1 when the row exists, 0 when no row has
	            // this id.
	            return updateStatement.executeUpdateDelete();
	        }
	        
	        @Override
	        public String toString() {
	            StringBuilder stringBuilder = new StringBuilder();
	            stringBuilder.append("session: {")
	                    .append("timestampStart: ")
	                    .append(timestampStart)
	                    .append(", ")
	                    .append("timestampEnd: ")
	                    .append(timestampEnd)
	                    .append("}");
	            return stringBuilder.toString();
	        }
	        
	        @Override
	        public boolean equals(Object other) {
	            // Two sessions are equal only when the id and both timestamps match, so a session
	            // that has not been inserted, with id -1, differs from a stored copy with the same
	            // times.
	            if (other instanceof UsageSession) {
	                final UsageSession otherSession = (UsageSession) other;
	                return otherSession.id == this.id &&
	                        otherSession.timestampStart == this.timestampStart &&
	                        otherSession.timestampEnd == this.timestampEnd;
	            } else {
	                return false;
	            }
	        };
	    
	        /**
	         * _id is the rowid alias that insert reads back into id.
	         */
	        static void createTable(SQLiteDatabase db) {
	            StringBuilder stringBuilder = new StringBuilder();
	            stringBuilder.append("CREATE TABLE Session (")
	                                                   .append("_id INTEGER PRIMARY KEY,")
	                                                   .append("timestampStart INTEGER,")
	                                                   .append("timestampEnd INTEGER")
	                                                   .append(");");
	            db.execSQL(stringBuilder.toString());
	        }
	    }
