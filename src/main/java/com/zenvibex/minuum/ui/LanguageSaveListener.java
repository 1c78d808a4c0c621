/*
 * On the positive button of a multi-select language dialog, collects the short names of the
 * checked rows into a set, stores them as the active languages and notifies the optional callback.
 * With nothing checked, the settings are left untouched and the callback is not called. The dialog
 * is dismissed in both cases.
 */
package com.zenvibex.minuum.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.widget.ListView;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.languages.LanguagePackInfo;

import java.util.HashSet;
import java.util.List;

/**
 * A listener used to save a set of multiple languages from the checked items of a multi-select
 * language list dialog.
 */
class LanguageSaveListener implements DialogInterface.OnClickListener {

	final DialogManager manager;
	private final List languages;
	private final DialogCallback callback;

	LanguageSaveListener(DialogManager manager, List languages, DialogCallback callback) {
		this.manager = manager;
		this.languages = languages;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ListView lw = ((AlertDialog)dialog).getListView();

		if (lw.getCheckedItemCount() > 0) {
			HashSet<String> languageSet = new HashSet<String>();
			LanguagePackInfo firstLanguage = null;

			// The checked-positions array can hold entries whose value is false, for rows
			// unchecked after being checked. So each entry's value is tested, not just its key.
			SparseBooleanArray checkedPositions = lw.getCheckedItemPositions();
			int key = 0;
			for (int i = 0; i < checkedPositions.size(); i++) {
				key = checkedPositions.keyAt(i);
				if (checkedPositions.get(key)) {
					if (i < languages.size()) {
						LanguagePackInfo language = (LanguagePackInfo)languages.get(key);
						if (firstLanguage == null) {
							firstLanguage = language;
						}
						languageSet.add(language.getShortName());
					}
				}
			}

			AppSettings.setLanguages(languageSet);
			if (callback != null) {
				callback.onComplete();
			}
		}
		dialog.dismiss();
	}
}
