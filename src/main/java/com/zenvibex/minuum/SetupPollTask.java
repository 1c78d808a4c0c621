/*
 * Timer task that, on each run, asks SetupActivity.isImeListed whether the app appears among the
 * enabled input methods. Once it does, the task brings SetupActivity back with CLEAR_TOP and
 * stops.
 */
package com.zenvibex.minuum;

import android.content.Intent;
import android.provider.Settings;

import java.util.TimerTask;

class SetupPollTask extends TimerTask {

	final SetupActivity setupActivity;
	int elapsedTicks = 0;
	
	SetupPollTask(SetupActivity setupActivity) {
		this.setupActivity = setupActivity;
	}
	
	@Override
	public void run() {
		elapsedTicks++;
		// After more than 240 runs the task clears returningFromSettings and cancels, but this run
		// still performs the check below.
		if (elapsedTicks > 4 * 60) {
			SetupActivity.returningFromSettings = false;
			cancel();
		}
		if (SetupActivity.isImeListed(setupActivity, Settings.Secure.ENABLED_INPUT_METHODS)) {
			Intent launchTabIntent = new Intent(setupActivity, SetupActivity.class);
			launchTabIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			setupActivity.startActivity(launchTabIntent);
			cancel();
		}
	}

}
