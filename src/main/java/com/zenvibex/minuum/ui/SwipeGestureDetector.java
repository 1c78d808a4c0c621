/*
 * A GestureDetector that also turns vertical drags on a view into drags of the keyboard between
 * its two layouts. start must run before any touch events, since it sets the controller, view,
 * animator and thresholds. Once a move goes more than 30px from the down point, the view's touch
 * is cancelled, the primary keyboard is hidden and the drag offset follows the finger. On release,
 * the total movement decides whether the layout changes dimension or the keyboard hides. suppress
 * blocks starting a drag until state is reset.
 */
package com.zenvibex.minuum.ui;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zenvibex.minuum.DeviceUtils;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuum.input.InputController;

public class SwipeGestureDetector extends GestureDetector {

	private InputController keyboard;
	private View view;
	private float swipeDistance;
	private float dragThreshold;
	private int startScreenY;
	private float startY;
	private PrimaryKeyboardAnimator transitionManager;
	private boolean dragging;
	private boolean suppressed;

	public SwipeGestureDetector(Context context, OnGestureListener listener, Handler handler) {
		super(context, listener, handler);
	}

	public void start(InputController keyboard, View view) {
		this.keyboard = keyboard;
		transitionManager = keyboard.getKeyboardView().getTransitionManager();
		this.view = view;

		dragThreshold = 30f;
		// A quarter of the height difference, e.g. 400px gives 100px needed to switch layouts.
		swipeDistance = keyboard.getPrimaryKeyboardView().getKeyboardRealHeightDifference() / 4f;

		setIsLongpressEnabled(false);

		resetState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The base detector sees every event but its result is ignored.
		super.onTouchEvent(event);
		float y = event.getY();
		boolean result = false;

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// The view's screen y at touch down lets endDrag allow for the view itself moving
				// during the drag.
				startScreenY = getScreenY();
				startY = y;
				keyboard.setTouchActive(true);
				break;
			case MotionEvent.ACTION_UP:
				keyboard.setTouchActive(false);
				if (dragging) {
					endDrag(event);
					result = true;
				} else {
					resetState();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragging) {
					// Offset is the view's screen y plus the finger's travel within the view,
					// minus the status bar height.
					float translation = getScreenY() + y - startY - DeviceUtils.getStatusBarHeight(view);
					transitionManager.setDragOffset(translation);
					result = true;
				} else if (!suppressed && Math.abs(y - startY) > dragThreshold) {
					// A cancel copy is posted to the view so it abandons the touch in progress;
					// DispatchEventRunnable recycles the copy.
					sendCancelEvent(event);
					beginDrag(y);
					result = true;
				}
				break;
		}
		return result;
	}

	private void sendCancelEvent(MotionEvent original) {
		MotionEvent cancelEvent = MotionEvent.obtain(original);
		cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
		view.post(new DispatchEventRunnable(this, view, cancelEvent));
	}

	private void beginDrag(float y) {
		dragging = true;
		view.setHapticFeedbackEnabled(false);
		transitionManager.hidePrimary();
		float translation = getScreenY() + y - startY - DeviceUtils.getStatusBarHeight(view);
		transitionManager.setDragOffset(translation);
	}

	private void endDrag(MotionEvent event) {
		// Positive means the finger rose on screen: starting at 50 in a view at 1000 and ending at
		// 20 in a view at 900 gives 1050 - 920 = 130.
		float totalMovement = startY + startScreenY - event.getY() - getScreenY();

		boolean currentValue = keyboard.isTwoDimensional();
		boolean newValue = currentValue;

		// Upward past swipeDistance selects two-dimensional. Downward past it selects
		// one-dimensional, and hides the keyboard if it was already one-dimensional; anything
		// shorter keeps the current value.
		if (totalMovement > swipeDistance) {
			newValue = true;
		} else if (totalMovement < -swipeDistance) {
			newValue = false;
			if (!currentValue) {
				keyboard.hideSelf();
			}
		}

		if (currentValue != newValue) {
			UsageTracker.getInstance().recordEvent(EventType.TOGGLE_FULL_MINI_DRAG_GESTURE);
		}
		keyboard.setLayoutDimension(newValue, true, true);
		resetState();
	}

	private void resetState() {
		dragging = false;
		suppressed = false;
		// -1 marks no gesture in progress.
		startY = -1;
		startScreenY = -1;
	}

	public void suppress() {
		suppressed = true;
	}

	private int getScreenY() {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return location[1];
	}
}
