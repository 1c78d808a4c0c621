/*
 * Reads touches on the keyboard in one of two ways, chosen per event by the floating setting. When
 * floating, two fingers that both move past a 10 dp slop drag the keyboard: its insets shift by
 * the fingers' movement and it snaps to the edges on release. Otherwise only finger-downs are
 * timed: a first finger opens a tap window, and a second finger inside that window starts the
 * two-finger timer. Both timers run on one handler and end in onTapTimeout, which clears the state
 * and reports a release.
 */
package com.zenvibex.minuum.input;

import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.tutorial.TutorialKey;

public class TwoFingerGestureDetector {
    /**
     * Delay after a first finger lands before onTapTimeout runs; a second finger within it counts
     * as a two-finger touch.
     */
    public static long TAP_DELAY_MS = 250;
    /**
     * Delay after the second finger lands before the two-finger task checks that two pointers
     * remain.
     */
    public static long TWO_FINGER_DELAY_MS = 350;

    /**
     * Ids of the two tracked fingers, ordered so pointerId1 is the leftmost on screen when they
     * landed.
     */
    int pointerId1;
    int pointerId2;

    /**
     * Pointer count of the latest event seen by handleActionDown; the two-finger task reads it.
     */
    int pointerCount = 0;

    MotionEvent.PointerCoords firstCoords = new MotionEvent.PointerCoords();
    MotionEvent.PointerCoords secondCoords = new MotionEvent.PointerCoords();

    /**
     * Screen positions at the previous drag step, reset after each applied move so each move
     * applies only new movement.
     */
    MotionEvent.PointerCoords startFirstCoords = new MotionEvent.PointerCoords();
    MotionEvent.PointerCoords startSecondCoords = new MotionEvent.PointerCoords();

    /**
     * True from the first finger-down until the tap window closes or a second finger arrives.
     */
    boolean twoFingerDown = false;
    boolean dragging = false;

    Runnable tapRunnable = new TapTimeoutRunnable(this);
    Runnable twoFingerRunnable = new TwoFingerTimeoutRunnable(this);

    TouchController listener;
    InputController host;
    /**
     * Created on the looper of the constructing thread; both timeout tasks run on it.
     */
    Handler handler = new Handler();

    public TwoFingerGestureDetector(TouchController listener, InputController host) {
        this.listener = listener;
        this.host = host;

    }

    public void onTouchEvent(View view, MotionEvent event) {
        if (AppSettings.isFloating()) {
            handleMultiTouch(view, event);
        } else {
            handleActionDown(view, event);
        }
    }


    public void handleActionDown(View view, MotionEvent event) {
        pointerCount = event.getPointerCount();
        // Checked before the switch clears twoFingerDown, so it is the second finger's down event
        // that reports the start of multi-touch.
        if (pointerCount == 2 && twoFingerDown) {
            listener.onMultiTouchStart();
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                if (pointerCount == 1) {
                    twoFingerDown = true;
                    handler.postDelayed(tapRunnable, TAP_DELAY_MS);
                } else if (pointerCount == 2 && twoFingerDown) {
                    // Drops every pending task on this handler, including the tap timeout, before
                    // the two-finger timer starts.
                    handler.removeCallbacksAndMessages(null);
                    twoFingerDown = false;
                    handler.postDelayed(twoFingerRunnable, TWO_FINGER_DELAY_MS);
                }
        }
    }

    /**
     * Ends the tap window and reports a release; both timeout tasks call it.
     */
    final void onTapTimeout() {
        twoFingerDown = false;
        listener.onRelease();
    }

    private void handleMultiTouch(View view, MotionEvent event) {
        if (event.getPointerCount() >= 2) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    endDrag();
                    listener.onMultiTouchStart();
                    // Only the first two pointers are tracked; any further fingers are ignored.
                    pointerId1 = event.getPointerId(0);
                    pointerId2 = event.getPointerId(1);

                    // Sort the pointers by x-position
                    event.getPointerCoords(event.findPointerIndex(pointerId1), firstCoords);
                    event.getPointerCoords(event.findPointerIndex(pointerId2), secondCoords);

                    int[] locationInWindow = new int[2];
                    // Shifted by the view's position on screen, so x and y are in screen pixels.
                    view.getLocationOnScreen(locationInWindow);

                    firstCoords.x += locationInWindow[0];
                    firstCoords.y += locationInWindow[1];
                    secondCoords.x += locationInWindow[0];
                    secondCoords.y += locationInWindow[1];
                    if (firstCoords.x > secondCoords.x) {
                        int id = pointerId1;
                        pointerId1 = pointerId2;
                        pointerId2 = id;

                        MotionEvent.PointerCoords coords = firstCoords;
                        firstCoords = secondCoords;
                        secondCoords = coords;
                    }

                    // Start positions for the slop test and for the first drag step.
                    startFirstCoords.copyFrom(firstCoords);
                    startSecondCoords.copyFrom(secondCoords);

                    // Fall through
                case MotionEvent.ACTION_MOVE:
                    int index1 = event.findPointerIndex(pointerId1);
                    int index2 = event.findPointerIndex(pointerId2);
                    // One of the tracked fingers has lifted, so this move is ignored.
                    if (index1 == -1 || index2 == -1) {
                        return;
                    }

                    event.getPointerCoords(index1, firstCoords);
                    event.getPointerCoords(index2, secondCoords);
                    int[] locationInWindow2 = new int[2];
                    view.getLocationOnScreen(locationInWindow2);

                    firstCoords.x += locationInWindow2[0];
                    firstCoords.y += locationInWindow2[1];
                    secondCoords.x += locationInWindow2[0];
                    secondCoords.y += locationInWindow2[1];

                    if (!dragging) {
                        // The 10 dp slop is squared to match the squared distances. At density 2
                        // it is 20 px, so 400, and a finger moved by (15, 15) scores 450 and
                        // passes.
                        int touchSlop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, host.getThemedContext().getResources().getDisplayMetrics());
                        touchSlop *= touchSlop;

                        double dx1 = Math.pow(startFirstCoords.x - firstCoords.x, 2);
                        double dy1 = Math.pow(startFirstCoords.y - firstCoords.y, 2);

                        double dx2 = Math.pow(startSecondCoords.x - secondCoords.x, 2);
                        double dy2 = Math.pow(startSecondCoords.y - secondCoords.y, 2);

                        // Both fingers must pass the slop, so one finger moving while the other
                        // stays still starts no drag.
                        if (dx1 + dy1 > touchSlop && dx2 + dy2 > touchSlop) {
                            beginDrag();
                        }
                    }

                    if (dragging) {
                        if (AppSettings.isFloating()) {
                            // The vertical offset follows the left finger; moveBy gets the left
                            // finger's x change and the right finger's x change with its sign
                            // reversed.
                            float dy = firstCoords.y - startFirstCoords.y;
                            host.getKeyboardView().getInsetManager().nudgeYOffset(dy);

                            float dx = firstCoords.x - startFirstCoords.x;
                            float dx2 = startSecondCoords.x - secondCoords.x;
                            host.getKeyboardView().getInsetManager().moveBy((int) dx, (int) dx2);
                        }

                        // Moving the start points to the current ones makes the next step apply
                        // only the new movement.
                        startFirstCoords.copyFrom(firstCoords);
                        startSecondCoords.copyFrom(secondCoords);
                    }
                    break;
                // Other actions with two or more pointers, such as a finger lifting, are ignored.
                default:
                    return;
            }
        } else {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                    // A drag ends only on the last finger's up: the drag is cleared, the listener
                    // is told and the keyboard snaps to the edges. Any other up is a plain
                    // release.
                    if (dragging && event.getPointerCount() == 1) {
                        endDrag();
                        listener.onDragEnd();
                        host.getKeyboardView().getInsetManager().snapToEdges();
                        return;
                    }
                    listener.onRelease();
                    break;
            }

        }
    }

    /**
     * While dragging, every tutorial except the floating-drag one is disabled; endDrag enables all
     * of them again.
     */
    public void beginDrag() {
        dragging = true;
        host.getTutorial().disableAll();
        host.getTutorial().setEnabled(TutorialKey.FLOATING_DRAG, true);
    }

    public void endDrag() {
        dragging = false;
        host.getTutorial().enableAll();
    }
}
