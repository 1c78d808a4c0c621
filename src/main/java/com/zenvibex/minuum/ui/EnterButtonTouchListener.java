/*
 * Touch listener for the enter button. Only when the tutorial controller has BUTTON_ENTER enabled
 * does it pass the touch to the keyboard view, with the return-key sound effect.
 */
package com.zenvibex.minuum.ui;

import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;

import com.zenvibex.minuum.tutorial.KeyEnabledController;
import com.zenvibex.minuum.tutorial.TutorialKey;

class EnterButtonTouchListener implements View.OnTouchListener {

	final MinuumKeyboardView keyboardView;
	private final KeyEnabledController tutorial;

	EnterButtonTouchListener(MinuumKeyboardView keyboardView, KeyEnabledController tutorial) {
		this.keyboardView = keyboardView;
		this.tutorial = tutorial;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (tutorial.isEnabled(TutorialKey.BUTTON_ENTER)) {
			keyboardView.handleTouchDown(event, AudioManager.FX_KEYPRESS_RETURN);
		}
		// Returning false leaves the touch unconsumed, so the button's normal click handling still
		// runs afterwards.
		return false;
	}
}
