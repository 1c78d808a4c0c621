/*
 * Routes feedback for a touch trace to one of three popups: a zoom panel in one-dimensional mode,
 * a glyph panel in two-dimensional mode, and an action popup for gestures. The active panel is
 * picked on every call from the input controller's mode, so show, onMove and onTouchUp follow mode
 * changes. endFeedback, by contrast, reaches all three panels.
 */
package com.zenvibex.minuum.ui.feedback;

import android.content.Context;
import android.graphics.Point;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.layout.Glyph;
import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.minuum.tutorial.TutorialKey;
import com.zenvibex.minuum.touch.Direction;
import com.zenvibex.minuum.touch.Phase;
import com.zenvibex.minuum.touch.TouchTrace;
import com.zenvibex.minuum.ui.theme.ThemeCatalog;

public class FeedbackController implements FeedbackPanel {

	private MinuumKeyboardService service;
	private FeedbackPanelProxy zoomView;
	private GlyphFeedback glyphView;
	protected FeedbackPopup actionView;
	
	public FeedbackController(Context ctx, MinuumKeyboardService service, ThemeCatalog themes) {
		this.service = service;
		this.actionView = new FeedbackPopup(ctx, service, this, themes);
		this.zoomView = new FeedbackPanelProxy(ctx, service, this, themes);
		this.glyphView = new GlyphFeedback(ctx, service, this, themes);
	}
	
	@Override
	public void onTouchUp(TouchTrace trace, Point customPoint) {
		activeView().onTouchUp(trace, customPoint);
	}
	
	@Override
	public void show(TouchTrace currentSelection, Point touchPoint2D) {
		// Nothing is shown while the tutorial has feedback turned off, and prepareFeedback is
		// skipped as well.
		boolean shouldShowFeedback = service.getInputController().getTutorial().isEnabled(TutorialKey.FEEDBACK);
		if(!shouldShowFeedback)
			return;

		service.getInputController().prepareFeedback();
			
		if( (AppSettings.isZoomViews() || service.getInputController().isTwoDimensional()) && currentSelection.getPhase() == Phase.ZOOM_SELECTION){
			MinuumLogger.instance.info("Starting ZoomView!");
			activeView().show(currentSelection, touchPoint2D);
			return;
		}
			
		// Any phase other than zoom or action selection shows nothing, although prepareFeedback
		// has already run.
		if(currentSelection.getPhase() == Phase.ACTION_SELECTION && AppSettings.isGesturesEnabled()){
			// A downward gesture starts a hold instead of showing the action popup.
			if(currentSelection.getDirection() == Direction.DOWN){
				service.getInputController().beginHold();
				return;
			}
			MinuumLogger.instance.info("Starting ActionView!");
			actionView.show(currentSelection, touchPoint2D);
			return;
		}
	}
	
	@Override
	public boolean onMove(TouchTrace trace, Point touchPoint) {
		if(trace.getPhase() == Phase.ZOOM_SELECTION){
			// Entering either selection phase marks the trace as a long press.
			trace.setLongPress(true);	
			return activeView().onMove(trace, touchPoint);
		}
		if(trace.getPhase() == Phase.ACTION_SELECTION){
			trace.setLongPress(true);
			actionView.handleSelection(trace, touchPoint);
		}
		// Only the zoom path can report true; action-selection moves always return false.
		return false;
	}
	
	public void endFeedback(TouchTrace trace) {
		MinuumLogger.instance.info("endFeedbacking");
		zoomView.endFeedback(trace);
		glyphView.endFeedback(trace);
		actionView.endFeedback(trace);
	}
	
	@Override
	public boolean isShowing2() {
		return actionView.isShowing2() || activeView().isShowing2();
	}

	private FeedbackPanel activeView() {
		return service.getInputController().isTwoDimensional()
				? glyphView
				: zoomView;
	}
	
	public void showActionSelection(TouchTrace trace, Point customPoint){
		// Clears the key group (EMPTY with index -1) before switching phase, then goes through
		// show, so the gestures setting still decides whether anything appears.
		trace.setKeyGroup(Glyph.EMPTY, -1);
		trace.setPhase(Phase.ACTION_SELECTION);
		show(trace, customPoint);
	}

	@Override
	public void hide() { }

	@Override
	public void reveal() { }
	
	public void hideAll(){
		activeView().hide();
		actionView.hide();
	}
	
	public void showAll(){
		actionView.reveal();
		activeView().reveal();
		if(!service.getInputController().isTwoDimensional())
			;
	}
	
}
