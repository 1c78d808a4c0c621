/*
 * Contract for a touch-feedback panel that is shown at a point, updated on moves and touch-up, and
 * hidden or revealed.
 */
package com.zenvibex.minuum.ui.feedback;

import android.graphics.Point;

import com.zenvibex.minuum.touch.TouchTrace;

public interface FeedbackPanel {
	void show(TouchTrace selection, Point pos);
	boolean isShowing2();
	void onTouchUp(TouchTrace selection, Point pos);
	boolean onMove(TouchTrace selection, Point pos);
	void hide();
	void reveal();
}
