/*
 * Finish-button handler that clears the new-user flag, sets the got-mailing-nag flag and then
 * closes the setup activity.
 */
package com.zenvibex.minuum;

import android.view.View;

class SetupFinishListener implements View.OnClickListener {

	final SetupActivity setupActivity;
	
	SetupFinishListener(SetupActivity setupActivity) {
		this.setupActivity = setupActivity;
	}
	
	@Override
	public void onClick(View v) {
		AppSettings.setNewUser(false);
		AppSettings.setGotMailingNag(true);

		setupActivity.finish();

	}
}
