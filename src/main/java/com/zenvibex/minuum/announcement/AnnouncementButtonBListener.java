/*
 * Handles the neutral button of the announcement dialog. It records the B choice, sets next-word
 * predictions to "word" with emoji synonyms turned off, and then closes the dialog.
 */
package com.zenvibex.minuum.announcement;

import android.content.DialogInterface;

import com.zenvibex.minuum.AppPreference;
import com.zenvibex.minuum.BoolSetting;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;

class AnnouncementButtonBListener implements DialogInterface.OnClickListener {
	final AnnouncementDialog announcement;

	AnnouncementButtonBListener (AnnouncementDialog announcement) {
		this.announcement = announcement;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		UsageTracker.getInstance().recordEvent(EventType.ANNOUNCEMENT_B);
		// This is the mirror of button A: each setting gets the opposite value.
		AppPreference.NEXT_WORD_PREDICTIONS.setValue("word");
		BoolSetting.EMOJI_SYNONYMS.setValue(false);
		dialog.dismiss();
	}

}
