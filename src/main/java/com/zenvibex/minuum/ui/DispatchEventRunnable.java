/*
 * Wraps a view and a MotionEvent so the event can be dispatched to the view later, such as from a
 * post. After dispatch it recycles the event, so the event must belong to this runnable alone.
 */
package com.zenvibex.minuum.ui;

import android.view.MotionEvent;
import android.view.View;

class DispatchEventRunnable implements Runnable {

	private final View view;
	private final MotionEvent event;

	final SwipeGestureDetector detector;

	DispatchEventRunnable(SwipeGestureDetector detector, View view, MotionEvent event) {
		this.detector = detector;
		this.view = view;
		this.event = event;
	}

	@Override
	public void run() {
		view.dispatchTouchEvent(event);
		// Once recycled the event must not be read again, which is why callers hand over a copy
		// obtained for this purpose.
		event.recycle();
	}
}
