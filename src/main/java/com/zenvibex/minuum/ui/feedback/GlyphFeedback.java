/*
 * Wraps a two-dimensional hint popup for glyph keys. Moves stay in the popup while it accepts
 * them. Once it declines a move, the key is unhighlighted, the popup is dismissed and the
 * controller switches to action selection.
 */
package com.zenvibex.minuum.ui.feedback;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.layout.Button2;
import com.zenvibex.minuum.layout.KeyType;
import com.zenvibex.minuum.touch.TouchTrace;
import com.zenvibex.minuum.ui.PrimaryKeyboardView;
import com.zenvibex.minuum.ui.theme.ThemeCatalog;

public class GlyphFeedback implements FeedbackPanel {
	
	private final HintZoomView2D glyphPopup;
	private final MinuumKeyboardService service;
	private final FeedbackController controller;

	public GlyphFeedback(Context ctx, MinuumKeyboardService service, FeedbackController controller, ThemeCatalog themes) {
		this.service = service;
		this.controller = controller;
		this.glyphPopup = new HintZoomView2D(ctx, service, controller, themes);
	}

	@Override
	public void show(TouchTrace currentSelection, Point touchPoint2D) {
		Button2 highlighted = currentSelection.getPressedKey();
		if(highlighted == null)
			return;
		// Only glyph keys get a popup; no pressed key, or any other key type, shows nothing.
		if(KeyType.GLYPH == highlighted.getType())
			glyphPopup.show(currentSelection, touchPoint2D);
	}
	
	@Override
	public boolean onMove(TouchTrace trace, Point touchPoint) {
		PrimaryKeyboardView keyboardView = service.getInputController().getPrimaryKeyboardView();
		Button2 highlighted = trace.getPressedKey();
		// Returns the popup's answer; false tells the caller the trace has left the glyph popup.
		if(glyphPopup.onMove(trace, touchPoint)){
			return true;
		}else{
			keyboardView.unhighlightKey(highlighted);
			glyphPopup.dismiss();
			controller.showActionSelection(trace, touchPoint);
			return false;
		}
		
	}

	public void endFeedback(TouchTrace trace) {
		glyphPopup.endFeedback(trace);
	}

	@Override
	public boolean isShowing2() {
		return glyphPopup.isShowing2();
	}

	@Override
	public void hide() {
		// Pinning keeps showAt from making the content visible again while it is hidden.
		glyphPopup.getContentView2().setVisibility(View.INVISIBLE);
		glyphPopup.setPinned(true);
	}

	@Override
	public void reveal() {
		// Unpinning lets later showAt calls toggle visibility again.
		glyphPopup.getContentView2().setVisibility(View.VISIBLE);
		glyphPopup.setPinned(false);
	}

	@Override
	public void onTouchUp(TouchTrace trace, Point customPoint) {
		this.glyphPopup.onTouchUp(trace, customPoint);
	}
}
