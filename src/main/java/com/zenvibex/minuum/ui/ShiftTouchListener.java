/*
 * Routes touches on the shift button to the keyboard model's overlay handler while the tutorial
 * enables shift tap or shift long-press. The handler's result decides whether the event is
 * consumed; otherwise false is returned.
 */
package com.zenvibex.minuum.ui;

import android.view.MotionEvent;
import android.view.View;

import com.zenvibex.minuum.tutorial.KeyEnabledController;
import com.zenvibex.minuum.tutorial.TutorialKey;

class ShiftTouchListener implements View.OnTouchListener {

	final MinuumKeyboardView keyboardView;
	private final KeyEnabledController tutorial;

	ShiftTouchListener(MinuumKeyboardView keyboardView, KeyEnabledController controller) {
		this.keyboardView = keyboardView;
		this.tutorial = controller;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if (tutorial.isEnabled(TutorialKey.BUTTON_SHIFT) || tutorial.isEnabled(TutorialKey.BUTTON_SHIFT_LONGPRESS)) {
			return keyboardView.keyboardModel.getOverlayHandler().onTouchEvent(motionEvent);
		}
		return false;
	}
}
