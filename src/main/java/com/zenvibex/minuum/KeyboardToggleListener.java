/*
 * Click handler that asks the activity's InputMethodManager to toggle the soft keyboard, showing
 * it when hidden and hiding it when shown, with no extra flags.
 */
package com.zenvibex.minuum;

import android.app.Activity;
import android.app.Service;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class KeyboardToggleListener implements View.OnClickListener {

	final Activity activity;
	
	KeyboardToggleListener(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		InputMethodManager imeManager = (InputMethodManager) activity.getSystemService(Service.INPUT_METHOD_SERVICE);
        imeManager.toggleSoftInput(0, 0);
		
	}

}
