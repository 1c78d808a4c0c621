/*
 * Each broadcast this receiver gets makes the setup activity re-read its state; the intent's
 * content is never examined.
 */
package com.zenvibex.minuum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class InputMethodChangeReceiver extends BroadcastReceiver {
	final SetupActivity activity;

	InputMethodChangeReceiver(SetupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.refreshState();
	}
}
