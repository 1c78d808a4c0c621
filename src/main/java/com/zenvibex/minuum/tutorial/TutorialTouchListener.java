/*
 * Forwards every touch on the tutorial overlay to the keyboard view, so the keyboard under the
 * overlay still gets the input.
 */
package com.zenvibex.minuum.tutorial;

import android.view.MotionEvent;
import android.view.View;

class TutorialTouchListener implements View.OnTouchListener {
	
	final TutorialOverlay overlay;
	
	TutorialTouchListener(final TutorialOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		return overlay.keyboardService.getKeyboardView().dispatchTouchEvent(event);
	}
	
}
