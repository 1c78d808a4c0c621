/*
 * Long-click handler that asks the keyboard model to switch language, but only when more than one
 * language pack is installed. Otherwise it returns false and leaves the long press unconsumed.
 */
package com.zenvibex.minuum.ui;

import android.view.View;

import com.zenvibex.minuum.MinuumApplication;

class KeyboardLongClickListener implements View.OnLongClickListener {

	final MinuumKeyboardView keyboardView;

	KeyboardLongClickListener(MinuumKeyboardView keyboardView) {
		this.keyboardView = keyboardView;
	}

	@Override
	public boolean onLongClick(View view) {
		boolean result = false;

		if (((MinuumApplication) keyboardView.getContext().getApplicationContext()).getLanguageManager().listInstalledPacks().size() > 1) {
			keyboardView.keyboardModel.onLanguageButtonClicked();
			result = true;
		}
		return result;
	}
}
