package com.zenvibex.minuum.ui;

import android.content.DialogInterface;

/**
 * A dialog click listener that doesn't do anything.
 */
class NoOpClickListener implements DialogInterface.OnClickListener {

	final DialogManager manager;

	NoOpClickListener(DialogManager manager) {
		this.manager = manager;
	}

	/**
	 * AlertDialog buttons dismiss the dialog on their own, so the press only closes it.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Do nothing
	}
}
