/*
 * Reads every word in the Android user dictionary into a string array and logs each word at
 * verbose level.
 */
package com.zenvibex.minuum.service;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.UserDictionary;

import com.zenvibex.minuum.logging.MinuumLogger;

import java.util.Vector;

public class UserWordLoader {
	ContentResolver resolver;
	
	public UserWordLoader(ContentResolver resolver) {
		this.resolver = resolver;
	}
	
	public String[] loadUserWords() {
		String[] projection = new String[] {
			UserDictionary.Words._ID,
			UserDictionary.Words.WORD,
			UserDictionary.Words.LOCALE
		};
		// No selection is passed, so words of all locales are returned and duplicates are kept. A
		// null cursor gives an empty array, and null words are skipped.
		Cursor cursor = resolver.query(UserDictionary.Words.CONTENT_URI, projection, null, null, null);
		Vector<String> results = new Vector<String>();
		if(cursor != null) {
			int wordColumn = cursor.getColumnIndex(UserDictionary.Words.WORD);
			MinuumLogger.instance.verbose("Loading Words:");
			while (cursor.moveToNext()) {
			    String word = cursor.getString(wordColumn);
			    if(word != null) {
			    	results.add(word);
			    	MinuumLogger.instance.verbose("->" + word);
			    }
			}
			cursor.close();
		}
		return results.toArray(new String[]{});
		
	}

}
