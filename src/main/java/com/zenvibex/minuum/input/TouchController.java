/*
 * Turns the keyboard view's MotionEvents into per-pointer TouchTrace strokes held in strokes. A
 * down creates a trace, highlights its key or column and posts two delayed tasks:
 * StartFeedbackTask after getTapDelay shows feedback for a stroke still held, and ReleaseTask
 * after getReleaseDelay finishes it. Moves add points and drive feedback, highlights or the 2D
 * shift and delete buttons. An up lifts the stroke, plus earlier-started ones, which resolves,
 * records and clears each. While suppressed is set, multi-pointer events are dropped. initialize
 * must run before handleTouch.
 */
package com.zenvibex.minuum.input;

import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.layout.Button2;
import com.zenvibex.minuum.layout.KeyType;
import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.minuum.logging.TraceRecorder;
import com.zenvibex.minuum.touch.Phase;
import com.zenvibex.minuum.touch.TouchStates;
import com.zenvibex.minuum.touch.TouchTrace;
import com.zenvibex.minuum.tutorial.KeyEnabledController;
import com.zenvibex.minuum.tutorial.TutorialKey;
import com.zenvibex.minuum.ui.MinuumKeyboardView;
import com.zenvibex.minuum.ui.PrimaryKeyboardView;
import com.zenvibex.minuum.ui.feedback.FeedbackController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TouchController {

    /**
     * Live traces keyed by pointer id. A trace is added on down and removed on its own up, when a
     * later up lifts it early, or in cancelAllStrokes.
     */
    TouchStates strokes;
    InputController keyboard;
    MinuumKeyboardService service;
    TwoFingerGestureDetector floatingDrag;
    FeedbackController feedback;
    public final long delay = 100;
    /**
     * Created lazily on the first down by scheduleFeedback, so it binds to the looper of the
     * thread that handles touches. While it is null, no task has been posted.
     */
    private Handler handler;
    /**
     * Set by suspend. handleTouch clears it on the next single-pointer down, up or cancel.
     */
    boolean suppressed;
    SwipeGestureHandler velocityTracker;
    KeyEnabledController tutorial;
    long releaseDelay;
    
    public void setReleaseDelay(int t){
    	releaseDelay=t;
    }
    
    public TouchController(MinuumKeyboardService s, InputController k, int t){
        keyboard = k;
        service = s;
        tutorial = k.getTutorial();
        releaseDelay=t;
    }

    /**
     * Creates the gesture helpers, the stroke table and the FeedbackController. Every touch path
     * dereferences them, so call this once before any touch is handled.
     */
    public TouchController initialize(){
        velocityTracker = new SwipeGestureHandler(this,keyboard);
        strokes = new TouchStates();
        floatingDrag = new TwoFingerGestureDetector(this,keyboard);
        feedback = new FeedbackController(keyboard.getThemedContext(), service,keyboard.getThemeCatalog());
        return this;
    }

    public TouchStates getStrokes() {
        return strokes;
    }

    public SwipeGestureHandler getVelocityTracker() {
        return velocityTracker;
    }

    /**
     * finishes a stroke, which may call for more feedback or handling of the stroke.
     * @param pointerId Stroke ID
     */
    protected void finishStroke(int pointerId){
        // A null trace means the stroke was already lifted or cancelled, and then nothing happens.
        // Otherwise the trace is marked handled and feedback is told the touch is up at its last
        // position.
        TouchTrace touch = strokes.get(pointerId);
        if(touch!=null){
            if (keyboard.isTwoDimensional())
                keyboard.vibrate(1F);
            touch.setHandled(true);
            feedback.onTouchUp(touch, touch.getPosition());
        }

    }

    protected void startFeedback(int pointerId){
        MinuumLogger.instance.info("beginning of method...");
        TouchTrace touch = strokes.get(pointerId);
        if(touch!=null){
            float velocityScale = keyboard.getKeyboardView().getVelocityScale();
            // Feedback starts only for a stroke still in PRE_SELECTION while feedback.isShowing2()
            // is false. Direction and release are resolved first, the same steps liftStroke takes
            // for a stroke released before this point.
            if(touch.getPhase()==Phase.PRE_SELECTION&&!feedback.isShowing2()){
                velocityTracker.applyDirection(touch, velocityScale);
                touch.handleRelease(keyboard);
                MinuumLogger.instance.info("Actually going to start feedback!!!");
                feedback.show(touch, touch.getPosition());
            }
        }else{
            MinuumLogger.instance.error("This is a serious unexpected null stroke exception!");
        }
    }

    /**
     * Returns true when the event was handled as a key touch. It returns false when no keyboard is
     * enabled in the tutorial or when suppression swallowed the event. When FLOATING_DRAG is
     * enabled, the two-finger detector sees every event first, suppressed ones included.
     */
    public boolean handleTouch(View v, MotionEvent event) {
        boolean result = false;

        if(keyboard.getTutorial().isEnabled(TutorialKey.FLOATING_DRAG))
            floatingDrag.onTouchEvent(v, event);

        if(keyboard.getTutorial().anyKeyboardEnabled()){
            int action = event.getAction();
            // While suppressed, any event with more than one pointer is dropped. A lone down
            // clears suppression and is then processed normally. A lone up or cancel also clears
            // it, but that event itself is dropped.
            if (suppressed) {
                if (event.getPointerCount() != 1) return false;
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        suppressed = false;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_POINTER_UP:
                        suppressed = false;
                        return false;
                }
            }
            PrimaryKeyboardView pad = keyboard.getPrimaryKeyboardView();
            switch(action & MotionEvent.ACTION_MASK){

                case MotionEvent.ACTION_MOVE:
                    handleTouchMove(event, pad);
                    result=true;
                    break;
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    handleTouchDown(action, event, pad);
                    result=true;
                    break;

                // User has released a finger. The trace is removed and handled,
                // causing the VelocityTracker to run and highlights associated
                // with that trace to fade.

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                    handleTouchUp(action, event, pad);
                    result=true;
                    break;
                
            }
        }
        return result;
    }

    /**
     * Handles a move event by updating all touch traces, and sometimes showing popups or
     * submitting 2D mode events
     * @param event MotionEvents trigger the action, allowing us to get the (x,y) coordinates
     * @param pad The reference to the view. Used sometimes to get key positions
     */
    private void handleTouchMove(MotionEvent event, PrimaryKeyboardView pad) {
        MinuumLogger.instance.debug("**touchmove**");
        // Each trace follows its own pointer. findPointerIndex gives -1 for a pointer absent from
        // this event, and that trace is skipped.
        for (Iterator i = strokes.iterator(); i.hasNext();) {
            TouchTrace trace = (TouchTrace) i.next();
            int pointerIndex = event.findPointerIndex(trace.getId());
            if(pointerIndex!=-1){
                int prevX = trace.anchorX;
                int prevY = trace.anchorY;
                int currX;
                int currY;
                boolean moved = false;
                // Historical samples are kept only when they move more than 10 px on either axis
                // from the last kept point. E.g. with the anchor at (100,100), a sample at
                // (105,103) is dropped, and one at (112,100) is added and becomes the new
                // reference.
                int N = event.getHistorySize();
                for (int h = 0; h < N; h++) {
                    currX = (int) event.getHistoricalX(pointerIndex, h);
                    currY = (int) event.getHistoricalY(pointerIndex, h);
                    if (Math.abs(currX - prevX) > 10 || Math.abs(currY - prevY) > 10) {
                        moved = true;
                        prevX = currX;
                        prevY = currY;
                        Point prevPoint = new Point(currX, currY);
                        long time = event.getHistoricalEventTime(h);
                        trace.addPoint(time, prevPoint);
                    }
                }
                float x = event.getX(pointerIndex);
                float y = event.getY(pointerIndex);
                Point currentPoint = new Point((int) x, (int) y);
                // The current sample is always added, even within 10 px. The test below only
                // decides whether the stroke counts as moved and where the anchor goes.
                trace.addPoint(event.getEventTime(), currentPoint);
                if (Math.abs(x - prevX) > 10 || Math.abs(y - prevY) > 10) {
                    moved = true;
                    prevX = (int) x;
                    prevY = (int) y;
                }
                if (moved)
                    trace.setConsumed(true);
                boolean shouldShow = trace.isSelecting() && !trace.isLongPress();
                if (moved || shouldShow) {
                    trace.captureLastPointCheck(true);
                    trace.anchorX = prevX;
                    trace.anchorY = prevY;
                    if (trace.isSelecting()){
                        feedback.onMove(trace,currentPoint);
                    }
                    // In 2D mode, a press that began on shift or delete keeps forwarding move
                    // events to that button and holds it pressed.
                    if (keyboard.isTwoDimensional()) {
                        Button2 b = trace.getPressedKey();
                        if (b != null) {
                            dispatchToButton(event,b.getType());
                            pressButton(b.getType());
                        }
                    }

                }else{
                        // When there is no real movement and no active selection, the anchor stays
                        // put, so small drift accumulates until it passes 10 px.
                        trace.captureLastPointCheck(false);
                        continue;
                }
            }
        }
        if (!keyboard.isTwoDimensional()){
            pad.clearHighlights();
        }
    }

    private void handleTouchDown(int action, MotionEvent event, PrimaryKeyboardView pad) {
        MinuumLogger.instance.debug("**touchdown**");

        // The pointer index sits in the high bits of the action and is 0 for a plain ACTION_DOWN.
        // The trace is keyed by pointer id rather than index, because indexes shift as other
        // fingers lift.
        int index=(action & MotionEvent.ACTION_POINTER_ID_MASK)
                >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        int actionId = event.getPointerId(index);
        TouchTrace t = strokes.add(actionId);
        float x = event.getX(index);
        float y = event.getY(index);

        // The vibration and click come only while the tutorial enables key presses. The click
        // position is the touch x as normalized by the pad.
        if(tutorial.isEnabled(TutorialKey.KEYBOARD_PRESS)||tutorial.isEnabled(TutorialKey.KEYBOARD_ALL)){
            keyboard.vibrate(1F);

            int kx = (int) x;
            final float xx = pad.normalizeX(kx);
            keyboard.playKeyClick(5,xx);

        }

        Point p = new Point((int)x,(int)y);
        t.addPoint(event.getEventTime(),p);
        MinuumLogger.instance.debug(x+" int: "+(int)x);

        if(keyboard.isTwoDimensional()) { //2D MODE
            Button2 key = pad.getKeyAt(p);

            if (key!=null){

                t.setPressedKey(key);
                t.setReleasedKey(key);
                pad.highlightKey(key);
                // 2D keys store their glyph with column -1, while 1D strokes store the glyph and
                // column from row 0. A 2D touch that lands on no key gets no pressed key or key
                // group.
                t.setKeyGroup(key.getGlyph(), -1);
                dispatchToButton(event,key.getType());

            }

        }else{

            int i1 = pad.getColumnIndex(0, p);
            t.setKeyGroup(keyboard.getKeyboardLayout().getCurrentRow().getKeyboard1D().getRows()[0].getGlyph(i1), i1);
            pad.addHighlight(t);

        }
        // Feedback is scheduled in both modes, even when no key was hit; clearStroke cancels the
        // tasks if the stroke ends first.
        scheduleFeedback(t, actionId);
    }

    /**
     * The StartFeedbackTask goes in the trace's hold slot and the ReleaseTask in its tap slot, so
     * clearStroke can cancel both and each task can clear its own slot after running. With tap
     * delay disabled, feedback is posted with zero delay.
     */
    private void scheduleFeedback(TouchTrace t, int actionId) {

        if(handler==null){
            handler = new Handler();
        }
        Runnable tapAction = new StartFeedbackTask(this,actionId);
        Runnable holdAction = new ReleaseTask(this,actionId);
        t.setHoldAction(tapAction);
        t.setTapAction(holdAction);
        handler.postDelayed(tapAction, getTapDelay());
        handler.postDelayed(holdAction, getReleaseDelay());

    }

    /**
     * Any up releases a pressed shift overlay, whichever finger lifted.
     */
    private void handleTouchUp(int action, MotionEvent event, PrimaryKeyboardView pad) {
        MinuumLogger.instance.debug("**up**");
        if(keyboard.getKeyboardView().getShiftButton().isPressed()){
            keyboard.getOverlayHandler().releaseShift();
        }

        int index = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        int actionId = event.getPointerId(index);
        // An up for a pointer with no trace, such as one dropped by cancelAllStrokes, is otherwise
        // ignored.
        TouchTrace touchTrace = strokes.remove(actionId);

        if(touchTrace!=null){
            //lift every other stroke that started before the released one.
            List<TouchTrace> list = new ArrayList<TouchTrace>(strokes.values());
            // The remaining traces are ordered by TouchPointComparator and lifted while they
            // started before the released one. The loop stops at the first that did not, so which
            // earlier traces are lifted depends on that order.
            TouchPointComparator tp = new TouchPointComparator(this);
            Collections.sort(list, tp);

            for(TouchTrace t : list){
                if(t==touchTrace)continue;
                if(t.getStartTime()<touchTrace.getStartTime()){
                    liftStroke(t,event.getEventTime());
                    strokes.remove(t);
                }else{
                    break;
                }
            }

            // In 2D mode, the up event also goes to a pressed shift or delete button before the
            // stroke is lifted.
            if(keyboard.isTwoDimensional()){
                Button2 b = touchTrace.getPressedKey();
                if(b!=null){
                    dispatchToButton(event, b.getType());

                }
            }
            liftStroke(touchTrace,event.getEventTime());
        }

    }


    /** A second finger went down: the fingers stop typing; outside floating mode a two-finger tap switches 1D/2D. */
    void onMultiTouchStart(){
        suspend();
        cancelAllStrokes();
        if(!AppSettings.isFloating())
            keyboard.toggleTwoDimensional();
    }

    /** The two-finger gesture is over: touches type again. */
    void onRelease(){
        suppressed=false;
    }

    void onDragEnd(){
        onRelease();
    }

    /**
     * This only sets the flag; strokes in progress keep their pending tasks unless they are
     * cancelled separately, as onMultiTouchStart does.
     */
    public void suspend(){
        suppressed=true;
    }

    public void pauseFeedback(){
        feedback.showAll();
    }

    public void resumeFeedback(){
        feedback.hideAll();
    }


    public void reset(){
        suppressed=false;
        feedback.showAll();
        cancelAllStrokes();
    }

    /**
     * Cancels each trace's pending tasks, key highlight and feedback, then empties the table.
     * Unlike liftStroke, nothing is resolved, passed to the swipe handler or recorded.
     */
    public void cancelAllStrokes(){
        Iterator<TouchTrace> i = strokes.iterator();
        while(i.hasNext()){
            TouchTrace stroke = i.next();
            clearStroke(stroke);
        }
        strokes.clear();
    }

    /**
     * A stroke lifted before its StartFeedbackTask ran, meaning it is still in PRE_SELECTION with
     * feedback.isShowing2() false, has its direction and release resolved here. It then gets an
     * end time, swipe handling, trace recording and, in 1D, highlight removal, and clearStroke
     * cancels its pending tasks.
     */
    public void liftStroke(TouchTrace touchTrace, long time) {

        if(touchTrace.getPhase()==Phase.PRE_SELECTION && !feedback.isShowing2()){
            float velocityScale = keyboard.getKeyboardView().getVelocityScale();
            velocityTracker.applyDirection(touchTrace,velocityScale);
            touchTrace.handleRelease(keyboard);
        }

        touchTrace.setEndTime(time);
        velocityTracker.handleStroke(touchTrace);
        TraceRecorder.strokeRecorder.recordTouchTrail(touchTrace,keyboard.getPrimaryKeyboardView());
        if (!keyboard.isTwoDimensional()){
            keyboard.getPrimaryKeyboardView().removeHighlight(touchTrace);
        }
        clearStroke(touchTrace);

    }

    public void clearStroke(TouchTrace trace){

        // With no handler yet, no task was ever posted, so there is nothing to cancel.
        if(handler!=null) {
            handler.removeCallbacks(trace.getHoldAction());
            handler.removeCallbacks(trace.getTapAction());
            trace.setHoldAction(null);
            trace.setTapAction(null);
        }

        Button2 pressedKey = trace.getPressedKey();
        if(pressedKey!=null)
            keyboard.getPrimaryKeyboardView().unhighlightKey(pressedKey);
        feedback.endFeedback(trace);
    }

    /**
     * Picks the trace with the smallest first time. It starts that trace's feedback once the tap
     * delay has passed and finishes it once the release delay has passed. E.g. with tap delay 100,
     * release delay 300 and a touch 250 ms old, feedback starts but the stroke is not finished.
     * With no traces, trackId stays -1 and nothing happens.
     */
    public void startNextFeedback(){
        MinuumLogger.instance.info("Considering starting next feedback! ");
            Iterator<TouchTrace> i = strokes.iterator();
            long oldestTouch=Long.MAX_VALUE;
            int trackId=-1;
            while(i.hasNext()){
                TouchTrace trace =i.next();
                if(trace.getFirstTime()<oldestTouch){
                    oldestTouch = trace.getFirstTime();
                    trackId = trace.getId();
                }
            }

        if(trackId>-1){
            TouchTrace trace = strokes.get(trackId);
            // SystemClock.uptimeMillis shares its time base with MotionEvent event times, which
            // this class passes to addPoint.
            long touchTime = SystemClock.uptimeMillis()-trace.getFirstTime();
            if(touchTime>=getTapDelay()){
                startFeedback(trackId);
            }
            if(SystemClock.uptimeMillis()-trace.getFirstTime()>=getReleaseDelay())
            {
                finishStroke(trackId);
            }
        }

    }

    public long getTapDelay() {
    	long result = 100;
    	if(keyboard.isTapDelayDisabled())
    		result=0;
        return result;
    }

    public long getReleaseDelay(){
        return releaseDelay;
    }
    
    /**
     * Sends the raw event to the 2D shift button for SHIFT and to the 2D delete button for any
     * other non-glyph type; glyph keys are left alone.
     */
    private void dispatchToButton(MotionEvent event, KeyType type) {
    	if(type!=KeyType.GLYPH){
			MinuumKeyboardView v = keyboard.getKeyboardView();
			View b;
			if(type==KeyType.SHIFT){
				b = v.getShift2DButton();
			}else{
				b = v.getDelete2DButton();
			}
			b.dispatchTouchEvent(event);
		}
    	
    }
	/**
	 * Uses the same key-to-button mapping as dispatchToButton, but only sets the pressed state
	 * without sending an event.
	 */
	private void pressButton(KeyType type) {
		if(type!=KeyType.GLYPH){
			MinuumKeyboardView v = keyboard.getKeyboardView();
			View b;
			if(type==KeyType.SHIFT){
				b = v.getShift2DButton();
			}else{
				b = v.getDelete2DButton();
			}
			b.setPressed(true);
		}
	}

}
