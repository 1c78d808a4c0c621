package com.zenvibex.minuum.ui;

import android.content.DialogInterface;

/**
 * A listener used to handle when the cancel button is pressed on a dialog.
 * Calls any cancel callbacks and dismisses the dialog.
 */
class CancelClickListener implements DialogInterface.OnClickListener {

	final DialogManager manager;
	private final DialogCallback callback;

	CancelClickListener(DialogManager manager, DialogCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The callback is optional. Without one, the button only dismisses. With one, it runs
		// before the dismissal.
		if (callback != null) {
			callback.onCancel();
		}
		dialog.dismiss();
	}
}
