/*
 * Reads a day count from the started intent on the IntentService worker thread and passes it to
 * the application's input handler to extend the trial.
 */
package com.zenvibex.minuum.analytics.mixpanel;

import android.app.IntentService;
import android.content.Intent;

import com.zenvibex.minuum.MinuumApplication;
import com.zenvibex.minuum.logging.MinuumLogger;

public class GCMIntentService extends IntentService {

	final static String INTENT_EXTEND = "com.zenvibex.minuum.analytics.mixpanel.GCMIntentService.Intent.extend";
	
	public GCMIntentService() {
		super("GCMIntentService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing extra yields 0, though GCMReceiver starts this service only with positive
		// counts.
		int days = intent.getIntExtra(INTENT_EXTEND, 0);
		MinuumLogger.instance.debug("GCM Intent Service: " + "Received intent to extend days for: " + days + " days");
		extendTrial(days);
	}

	private void extendTrial(int days) {
		// The cast requires the application class to be MinuumApplication.
		MinuumApplication app = (MinuumApplication ) this.getApplication();
		app.getInputHandler().extendTrial(days);
	}
}
