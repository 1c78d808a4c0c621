/*
 * Layout that reports itself as not shown until it has drawn once since it was created or last
 * re-armed, and fires an optional listener right after that first draw. Calling armFirstDraw
 * resets this state, so the next draw triggers it again.
 */
package com.zenvibex.minuum.ui.feedback;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PopupFeedbackContentView extends LinearLayout {

	private boolean firstDrawPending = true;
	private OnFirstDrawListener firstDrawListener;

	public PopupFeedbackContentView(Context context) {
		super(context);
	}

	public PopupFeedbackContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// Fires after super.draw, once per arming.
		if(firstDrawPending) {
			firstDrawPending = false;
			if(firstDrawListener != null){
				firstDrawListener.onFirstDraw();
			}
		}
	}

	@Override
	public boolean isShown() {
		return super.isShown() && !firstDrawPending;
	}

	public OnFirstDrawListener getOnFirstDrawListener() {
		return firstDrawListener;
	}

	public void setOnFirstDrawListener(OnFirstDrawListener listener) {
		firstDrawListener = listener;
	}

	public void armFirstDraw() {
		firstDrawPending = true;
	}

}
