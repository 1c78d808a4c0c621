/*
 * Opens the dialogs database, a table of dialog names with a shown timestamp that defaults to the
 * insert time, indexed by name. The schema is at version 2. Upgrading from an earlier version
 * drops the old table with its rows and recreates it using the same statements as onCreate.
 */
package com.zenvibex.minuum.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DialogDatabaseHelper extends SQLiteOpenHelper {

	final DialogManager manager;

	public DialogDatabaseHelper(DialogManager manager, Context context, String name) {
		// Schema version 2
		super(context, name, null, 2);
		this.manager = manager;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE dialogs (id INTEGER PRIMARY KEY, name TEXT, shown DATETIME DEFAULT CURRENT_TIMESTAMP );");
		db.execSQL("CREATE INDEX dialog_name_idx ON dialogs (name);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 2 && newVersion >= 2) {
			db.execSQL("DROP TABLE IF EXISTS dialogs");
			db.execSQL("CREATE TABLE dialogs (id INTEGER PRIMARY KEY, name TEXT, shown DATETIME DEFAULT CURRENT_TIMESTAMP );");
			db.execSQL("CREATE INDEX dialog_name_idx ON dialogs (name);");
		}
	}
}
