/*
 * Base for feedback popups that track one touch trace at a time. showAt converts a position from
 * primary keyboard coordinates to screen coordinates, places the popup and applies the first
 * selection. endFeedback starts hiding only for the trace that opened the popup. fadeOut runs an
 * alpha animation whose end calls onFadeFinished. fadeAnimation doubles as the fading flag that
 * isAnimating2 reads, and cancelPendingHide clears it along with queued handler work.
 */
package com.zenvibex.minuum.ui.feedback;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.minuum.touch.TouchTrace;
import com.zenvibex.minuum.ui.BasePopupView;
import com.zenvibex.minuum.ui.MinuumKeyboardView;
import com.zenvibex.minuum.ui.PrimaryKeyboardView;
import com.zenvibex.minuum.ui.theme.ThemeCatalog;

public abstract class PopupFeedbackView extends BasePopupView implements Animation.AnimationListener, FeedbackPanel {
	
	protected final FeedbackController controller;
	protected TouchTrace currentSelection;
	protected Animation fadeAnimation;
	/**
	 * When true, the content keeps whatever visibility was set elsewhere and showAt leaves it
	 * alone.
	 */
	public boolean pinned = false;
	
	@Override
	public View getContentView() {
		return getContentView2();
	}
	
	public PopupFeedbackView(Context ctxt, MinuumKeyboardService service, FeedbackController controller, ThemeCatalog themes, int layout) {
		super(ctxt, service, themes, layout);
		this.controller = controller;
	}

	protected void showAt(Point rel, Point fullRel) {
		MinuumKeyboardView keyboardView = service.getInputController().getKeyboardView();
		PrimaryKeyboardView primaryKeyboardView = keyboardView.getPrimaryKeyboardView();
		View contentView = getContentView2();
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		// The content is kept invisible while it is positioned and made visible again at the end,
		// unless pinned.
		if(!isPinned())
			contentView.setVisibility(View.INVISIBLE);
		setTouchable(false);
		// Placement and the first selection happen only while the keyboard view is attached to a
		// window.
		if(keyboardView.getWindowToken() != null) {
			// Drops queued callbacks, such as a posted dismissal, so they cannot close the popup
			// being shown.
			handler.removeCallbacksAndMessages(null);
			// rel is in primary keyboard coordinates: it goes to screen space, back to the
			// keyboard view's local space, then to the input controller's screen space.
			int localX = keyboardView.toLocalX(primaryKeyboardView.toScreenX(rel.x));
			int x = service.getInputController().toScreenX(localX);
			int y = service.getInputController().toScreenY(keyboardView.toLocalY(primaryKeyboardView.toScreenY(rel.y)));
			MinuumLogger.instance.debug("Going to show PopupFeedbackView at: " + x + " , " + y);
			showAtLocation(keyboardView, 0, x, y);
			// The selection gets a copy of fullRel, so handleSelection cannot change the caller's
			// point.
			handleSelection(currentSelection, new Point(fullRel.x, fullRel.y));
			MinuumLogger.instance.debug("And a highlight at: " + fullRel.x + " , " + fullRel.y);
		}
		if(!isPinned())
			contentView.setVisibility(View.VISIBLE);
	}
	
	public void setPinned(boolean pinned){
		this.pinned = pinned;
	}

	public boolean isPinned(){
		return pinned;
	}
	
	@Override
	public boolean onMove(TouchTrace trace, Point touchPoint) {
		return handleSelection(trace, touchPoint);
	}
	
	public abstract boolean handleSelection(TouchTrace trace, Point touchPoint);

	@Override
	public boolean isShowing2() {
		return isShowing();	
	}


	public void endFeedback(TouchTrace trace) {
		MinuumLogger.instance.info("endFeedbacking");
		if(currentSelection != null &&  trace.getId() == currentSelection.getId()){
			setTouchable(false);
			// A popup that is already fading is left to finish its fade.
			boolean shouldWeAnimateOut = (isShowing() && !isAnimating2());
			MinuumLogger.instance.info("shouldWeAnimateOut? isShowing():" + isShowing() +" !isAnimating():" + !isAnimating2());
			if(shouldWeAnimateOut)
				hideNow();
		}
	}

	protected abstract void hideNow();

	protected void cancelPendingHide() {
		handler.removeCallbacksAndMessages(null);
		// The listener is detached before cancelling, so the cancel does not reach onFadeFinished.
		if(fadeAnimation != null) {
			fadeAnimation.setAnimationListener(null);
			fadeAnimation.cancel();
			fadeAnimation = null;
		}
	}


	@Override
	public void dismiss() {
		fadeAnimation = null;
		// Clearing the selection makes later endFeedback calls ignore every trace until a
		// selection is set again.
		currentSelection = null;
		super.dismiss();
	}

	final void setSelection(TouchTrace selection) { this.currentSelection = selection;}

	final TouchTrace getSelection() { return this.currentSelection;}

	@Override
	public void onAnimationStart(Animation animation) {
		MinuumLogger.instance.debug("view fading start " + this);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		MinuumLogger.instance.debug("view fading end " + this);
		onFadeFinished(false);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		MinuumLogger.instance.debug("view fading repeat " + this);
	}

	/**
	 * Set by fadeOut and cleared by dismiss, by cancelPendingHide and, in zoom views, by
	 * onFadeFinished.
	 */
	public boolean isAnimating2() { return fadeAnimation != null;}
	
	public abstract void onFadeFinished(boolean forceContinue);

	protected void fadeOut(View contentView, int interval) {
		MinuumLogger.instance.debug("invoke fade animation!");
		Animation fadeoutAnim = new AlphaAnimation(1.0f, 0.0f);
		fadeoutAnim.setInterpolator(new AccelerateInterpolator());
		fadeoutAnim.setStartOffset(0);
		fadeoutAnim.setDuration(interval);

		// The set is stored in fadeAnimation before it starts, so isAnimating2 is already true
		// while the animation runs.
		AnimationSet fadeoutAnimSet = new AnimationSet(false);

		this.fadeAnimation = fadeoutAnimSet;
		fadeoutAnimSet.addAnimation(fadeoutAnim);
		fadeoutAnimSet.setRepeatCount(1);
		fadeoutAnimSet.setAnimationListener(PopupFeedbackView.this);

		contentView.startAnimation(fadeoutAnimSet);
	}

	public PopupFeedbackContentView getContentView2(){
		return (PopupFeedbackContentView) super.getContentView();
	}

	public void setOnFirstDrawListener2(OnFirstDrawListener listener) {
		getContentView2().setOnFirstDrawListener(listener);
	}

	public void onContentReady(){
		getContentView2().armFirstDraw();
	}
	
}
