/*
 * Forwards touches on the number-mode button to the keyboard view while the tutorial enables that
 * key. It always returns false, so the event is never consumed here.
 */
package com.zenvibex.minuum.ui;

import android.view.MotionEvent;
import android.view.View;

import com.zenvibex.minuum.tutorial.KeyEnabledController;
import com.zenvibex.minuum.tutorial.TutorialKey;

class NumModeTouchListener implements View.OnTouchListener {

	final MinuumKeyboardView keyboardView;
	private final KeyEnabledController tutorial;

	NumModeTouchListener(MinuumKeyboardView keyboardView, KeyEnabledController controller) {
		this.keyboardView = keyboardView;
		this.tutorial = controller;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if (tutorial.isEnabled(TutorialKey.BUTTON_NUM_MODE)) {
			keyboardView.handleTouch(motionEvent);
		}
		return false;
	}
}
