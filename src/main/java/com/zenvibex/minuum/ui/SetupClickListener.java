/*
 * When the build flag is off, starts the setup activity with the FINISH_AFTER_SETUP action from
 * the holder's context, then notifies the optional callback and dismisses. When the flag is on, it
 * only dismisses and the callback is not called.
 */
package com.zenvibex.minuum.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.zenvibex.minuum.BuildFlags;
import com.zenvibex.minuum.SetupActivity;

/**
 * A listener that opens the {@link com.zenvibex.minuum.SetupActivity}, unless the build flag is set,
 * in which case the dialog is only dismissed.
 */
class SetupClickListener implements DialogInterface.OnClickListener {

	final DialogManager manager;
	private final DialogHolder dialogHolder;
	private final DialogCallback callback;

	SetupClickListener(DialogManager manager, DialogHolder dialogHolder, DialogCallback callback) {
		this.manager = manager;
		this.dialogHolder = dialogHolder;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface d, int w) {
		if (BuildFlags.enabled) {
			d.dismiss();
			return;
		}
		Intent intent = new Intent(manager.app, SetupActivity.class);
		// Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that
		// is not an Activity.
		if (!(dialogHolder.getContext() instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.setAction("com.zenvibex.minuum.FINISH_AFTER_SETUP");
		dialogHolder.getContext().startActivity(intent);
		if (callback != null) callback.onComplete();
		d.dismiss();
	}
}
