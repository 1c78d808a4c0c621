/*
 * Handles clicks on the enter button by recording a usage event and passing enter to the keyboard
 * model. This happens only while the tutorial controller enables that key; clicks while it is
 * disabled are dropped and not recorded.
 */
package com.zenvibex.minuum.ui;

import android.view.View;

import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuum.tutorial.KeyEnabledController;
import com.zenvibex.minuum.tutorial.TutorialKey;

class EnterClickListener implements View.OnClickListener {

	final MinuumKeyboardView keyboardView;
	private final KeyEnabledController tutorial;

	EnterClickListener(MinuumKeyboardView keyboardView, KeyEnabledController controller) {
		this.keyboardView = keyboardView;
		this.tutorial = controller;
	}

	@Override
	public void onClick(View v) {
		// Only act when the enter button is enabled by the tutorial controller
		if (tutorial.isEnabled(TutorialKey.BUTTON_ENTER)) {
			UsageTracker.getInstance().recordEvent(EventType.ENTER_BUTTON);
			keyboardView.keyboardModel.onEnter();
		}
	}
}
