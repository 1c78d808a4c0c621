package com.zenvibex.minuum.ui;

/**
 * A simple callback interface used to perform tasks when actions are completed in a dialog, such
 * as when the user clicks OK or Cancel in an AlertDialog.
 */
public interface DialogCallback {

	/**
	 * Called when an action is completed in a dialog or popup window.
	 */
	void onComplete();

	/**
	 * Called when an action is cancelled in a dialog or popup window.
	 */
	void onCancel();
}
