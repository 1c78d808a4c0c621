/*
 * Handles the positive button of the announcement dialog. It records the A choice, sets next-word
 * predictions to "word_emoji" with emoji synonyms turned on, and then closes the dialog.
 */
package com.zenvibex.minuum.announcement;

import android.content.DialogInterface;

import com.zenvibex.minuum.AppPreference;
import com.zenvibex.minuum.BoolSetting;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;

class AnnouncementButtonAListener implements DialogInterface.OnClickListener {
	final AnnouncementDialog announcement;

	AnnouncementButtonAListener (AnnouncementDialog announcement) {
		this.announcement = announcement;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		UsageTracker.getInstance().recordEvent(EventType.ANNOUNCEMENT_A);
		// Both settings change together, so predictions and emoji synonyms stay consistent after
		// this choice.
		AppPreference.NEXT_WORD_PREDICTIONS.setValue("word_emoji");
		BoolSetting.EMOJI_SYNONYMS.setValue(true);
		dialog.dismiss();
	}

}
