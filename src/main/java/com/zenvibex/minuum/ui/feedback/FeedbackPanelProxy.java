/*
 * Wraps a ZoomView1D and forwards show, move, end-of-feedback and showing queries to it, so
 * callers can use it through the FeedbackPanel interface. Hiding and revealing toggle the panel's
 * content visibility together with its pinned flag, and touch-up is ignored.
 */
package com.zenvibex.minuum.ui.feedback;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.touch.TouchTrace;
import com.zenvibex.minuum.ui.theme.ThemeCatalog;

public class FeedbackPanelProxy implements FeedbackPanel {

	private final ZoomView1D panel;

	public FeedbackPanelProxy(
			Context context,
			MinuumKeyboardService service, 
			FeedbackController parent, 
			ThemeCatalog colors) {
		panel = new ZoomView1D(context, service, parent, colors);
	}
	
	@Override
	public void show(TouchTrace selection, Point pos) {
		panel.show(selection, pos);
	}

	@Override
	public boolean onMove(TouchTrace selection, Point pos) {
		return panel.onMove(selection, pos);
	}

	/**
	 * Shows the panel at the point where the trace began instead of at a given position.
	 */
	public void showFeedback(TouchTrace trace) {
		panel.show(trace, trace.getFirstPosition());
	}

	public void endFeedback(TouchTrace trace) {
		panel.endFeedback(trace);
	}


	@Override
	public boolean isShowing2() {
		return panel.isShowing2();
	}

	@Override
	public void onTouchUp(TouchTrace selection, Point pos) {
	}

	/**
	 * The content stays laid out but invisible, and the panel stays pinned until reveal undoes
	 * both.
	 */
	@Override
	public void hide() {
		LinearLayout v = panel.getContentView2();
		v.setVisibility(View.INVISIBLE);
		panel.setPinned(true);
	}

	@Override
	public void reveal() {
		LinearLayout v = panel.getContentView2();
		v.setVisibility(View.VISIBLE);
		panel.setPinned(false);
	}

}
