package com.zenvibex.minuum;

import android.app.Service;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class KeyboardToggleListener implements View.OnClickListener {

	final ThemeChooserActivity activity;
	
	KeyboardToggleListener(ThemeChooserActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		InputMethodManager imeManager = (InputMethodManager) activity.getSystemService(Service.INPUT_METHOD_SERVICE);
        imeManager.toggleSoftInput(0, 0);
		
	}

}
