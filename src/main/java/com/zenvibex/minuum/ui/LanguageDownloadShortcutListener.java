package com.zenvibex.minuum.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.zenvibex.minuum.LanguageDownloadActivity;

/**
 * A listener that closes the current dialog and starts the
 * {@link com.zenvibex.minuum.LanguageDownloadActivity} in a new, cleared task.
 */
class LanguageDownloadShortcutListener implements DialogInterface.OnClickListener {

	final DialogManager manager;

	LanguageDownloadShortcutListener(DialogManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog closes before the activity starts.
		dialog.dismiss();
		Intent intent = new Intent(manager.app, LanguageDownloadActivity.class);
		// CLEAR_TASK only takes effect with the NEW_TASK flag below, and removes activities
		// already in the target task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// This is needed because the intent is being called from a non-Activity context. This flag opens
		// the Activity as a new task in its own window stack
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		manager.app.startActivity(intent);
	}
}
