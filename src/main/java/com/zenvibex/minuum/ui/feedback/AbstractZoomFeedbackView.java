/*
 * Runs the shared show-and-dismiss cycle for zoom popups. show stores the touch trace, lets a
 * subclass prepare and fill the content, asks it for a position, then places the popup. Fading out
 * ends in onFadeFinished, which posts a ZoomDismissTask. That task runs onZoomDismissed and then
 * dismiss, which clears the pending flag and re-arms the first-draw callback.
 */
package com.zenvibex.minuum.ui.feedback;

import android.content.Context;
import android.graphics.Point;

import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.minuum.touch.TouchTrace;
import com.zenvibex.minuum.ui.theme.ThemeCatalog;

abstract class AbstractZoomFeedbackView extends PopupFeedbackView implements OnFirstDrawListener {

	protected boolean zoomPending = false;
	
	public AbstractZoomFeedbackView(Context ctxt, MinuumKeyboardService service, FeedbackController controller, ThemeCatalog themes, int layout) {
		super(ctxt, service, controller, themes, layout);
		super.setOnFirstDrawListener2(this);
	}

	@Override
	public void show(TouchTrace currentSelection, Point touchPoint2D){
		setSelection(currentSelection);
		// Order matters: content is prepared and populated before computePosition, so the position
		// is computed against filled content.
		prepareZoom();
		populateZoom();
		Point rel = new Point();
		computePosition(rel);
		super.showAt(rel, touchPoint2D);
	}

	protected abstract void computePosition(Point rel);

	protected abstract void prepareZoom();
	
	protected abstract void populateZoom();
	
	@Override
	public boolean isShowing2() {
		return isShowing();
	}
	
	@Override
	public void endFeedback(TouchTrace trace) {
		if(getSelection() != null && trace.getId() == getSelection().getId()){
			setTouchable(false);
			if(isShowing() && !isAnimating2()){
				hideNow();
			}
		}
	}
	
	@Override
	public void onFadeFinished(boolean forceContinue) {
		MinuumLogger.instance.info("soon finish zoom view! ");
		// Continue to the next feedback when forced, or while any touch is still tracked.
		boolean shouldStartNext = forceContinue ||  (service.getInputController().getTouchStates().values().size() > 0);
		fadeAnimation = null;
		// Dismissal is posted rather than run inside the animation callback.
		handler.post(new ZoomDismissTask(this, shouldStartNext));
	}

	@Override
	public void dismiss() {
		super.dismiss();
		zoomPending = false;
		if(!service.getInputController().isTwoDimensional())
			service.getInputController().getPrimaryKeyboardView().resetRenderer();
		// Re-arms the first-draw callback for the next show.
		super.onContentReady();
	}
	
	protected abstract void onZoomDismissed();

	public boolean isZoomPending() {
		return zoomPending;
	}
	
	@Override
	public void onFirstDraw(){
		if(!service.getInputController().isTwoDimensional()){
			service.getInputController().getPrimaryKeyboardView().invalidate();
		}
	}
	
	public boolean isZoomVisible(){
		return getContentView2().isShown() && isShowing();
	}
	
}
