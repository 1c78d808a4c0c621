package com.zenvibex.minuum.ui;

import android.content.DialogInterface;

/**
 * A listener that closes the current dialog and shows the language popup again.
 */
class ReopenDialogListener implements DialogInterface.OnClickListener {

	final DialogManager manager;
	private final DialogHolder dialogHolder;

	ReopenDialogListener(DialogManager manager, DialogHolder dialogHolder) {
		this.manager = manager;
		this.dialogHolder = dialogHolder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The same holder is reused, so the new popup gets the same context and token provider.
		manager.showLanguagePopup(dialogHolder, false);
	}
}
