/*
 * Creates the on-device snippet table, with one row per saved snippet holding its tab, its
 * position and a time used for ordering.
 */
package com.zenvibex.minuum.extras.snippet;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SnippetDbHelper extends SQLiteOpenHelper {

	final SnippetRepository repository;

	public SnippetDbHelper(SnippetRepository repo, Context context) {
		// Database version 8; raising this number makes onUpgrade run.
		super(context, "snippetdb", null, 8);
		repository = repo;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE snippets (type TEXT, snippet TEXT, tab INT, position INT, time INT);");
		// The unique index allows one row per text within a type, so inserting an existing snippet
		// fails unless its old row is removed first.
		db.execSQL("CREATE UNIQUE INDEX snippets_idx ON snippets(type, snippet);");
		db.execSQL("CREATE INDEX snippet_time_idx ON snippets(time);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any upgrade drops the table and every saved snippet, then rebuilds the same schema.
		db.execSQL("DROP TABLE snippets;");

		db.execSQL("CREATE TABLE snippets (type TEXT, snippet TEXT, tab INT, position INT, time INT);");
		db.execSQL("CREATE UNIQUE INDEX snippets_idx ON snippets(type, snippet);");
		db.execSQL("CREATE INDEX snippet_time_idx ON snippets(time);");
	}

}
