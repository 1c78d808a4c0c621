/*
 * Click handler for the space button. When the tutorial allows BUTTON_SPACEBAR, it records a
 * SPACE_BUTTON usage event and calls onSpace on the keyboard model; otherwise the click does
 * nothing.
 */
package com.zenvibex.minuum.ui;

import android.view.View;

import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuum.tutorial.KeyEnabledController;
import com.zenvibex.minuum.tutorial.TutorialKey;

class SpaceButtonClickListener implements View.OnClickListener {

	final MinuumKeyboardView keyboardView;
	private final KeyEnabledController tutorial;

	SpaceButtonClickListener(MinuumKeyboardView keyboardView, KeyEnabledController tutorial) {
		this.keyboardView = keyboardView;
		this.tutorial = tutorial;
	}

	@Override
	public void onClick(View view) {
		if (tutorial.isEnabled(TutorialKey.BUTTON_SPACEBAR)) {
			UsageTracker.getInstance().recordEvent(EventType.SPACE_BUTTON);
			keyboardView.keyboardModel.onSpace();
		}
	}
}
