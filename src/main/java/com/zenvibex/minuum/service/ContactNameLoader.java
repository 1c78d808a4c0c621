/*
 * Reads display names from the contacts provider and can also split them into single words.
 * loadContactWords builds on loadContactNames, so each call to either runs one query.
 */
package com.zenvibex.minuum.service;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;

import com.zenvibex.minuum.logging.MinuumLogger;

import java.util.Vector;

public class ContactNameLoader {
	ContentResolver resolver;
	public ContactNameLoader(ContentResolver resolver) {
		this.resolver = resolver;
	}
	
	public String[] loadContactWords() {
		String[] contactNames = loadContactNames();
		Vector<String> results = new Vector<String>();
		for(String contactName : contactNames) {
			// Splitting on a single space keeps empty strings from repeated spaces, so "Ann  Lee"
			// yields "Ann", "", "Lee".
			String[] names = contactName.split(" ");
			for(String name : names) {
				results.add(name);
			}
		}
		return results.toArray(new String[0]);
	}
	
	public String[] loadContactNames() {
		String[] projection = new String[] {
			    Contacts._ID,
			    Contacts.DISPLAY_NAME
			};
		// A null cursor gives an empty array, and rows with a null display name are skipped.
		Cursor cursor  = resolver.query(Contacts.CONTENT_URI, projection , null, null, null );
		Vector<String> results = new Vector<String>();
		if(cursor != null) {
			int nameColumn = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
			MinuumLogger.instance.verbose("Loading Contacts:");
			while (cursor.moveToNext()) {
			    String name=cursor.getString(nameColumn);
			    if(name != null) {
			    	results.add(name);
			    	MinuumLogger.instance.verbose("->" + name);
			    }
			}
			cursor.close();
		}
		return results.toArray(new String[0]);
	}
}
