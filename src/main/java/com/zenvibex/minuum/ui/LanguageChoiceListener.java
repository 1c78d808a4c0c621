package com.zenvibex.minuum.ui;

import android.content.DialogInterface;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.languages.LanguagePackInfo;

import java.util.List;

/**
 * A language choice click listener used to set the language when a language other than the
 * initially selected one is chosen from the list of languages. An optional
 * {@link com.zenvibex.minuum.ui.DialogCallback} is notified once the selection is complete.
 */
class LanguageChoiceListener implements DialogInterface.OnClickListener {

	final DialogManager manager;
	private final List languages;
	private final int initialIndex;
	private final DialogCallback callback;

	LanguageChoiceListener(DialogManager manager, List languages, int initialIndex, DialogCallback callback) {
		this.manager = manager;
		this.languages = languages;
		this.initialIndex = initialIndex;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Button presses arrive with negative values and are ignored, as is picking the initial
		// language again. The dialog still closes and the callback still runs.
		if (which >= 0 && which < languages.size() && which != initialIndex) {
			AppSettings.setLanguage(((LanguagePackInfo)languages.get(which)).getShortName());
		}
		dialog.dismiss();
		if (callback != null) {
			callback.onComplete();
		}
	}
}
