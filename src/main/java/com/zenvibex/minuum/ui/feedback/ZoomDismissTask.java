/*
 * Runs a zoom view's teardown from the handler: the subclass hook, then dismiss, then optionally
 * the next queued feedback.
 */
package com.zenvibex.minuum.ui.feedback;

import com.zenvibex.minuum.logging.MinuumLogger;

class ZoomDismissTask implements Runnable {
	final AbstractZoomFeedbackView owner;
	private final boolean startNext;

	ZoomDismissTask(AbstractZoomFeedbackView owner, boolean startNext) {
		this.owner = owner;
		this.startNext = startNext;
	}

	@Override
	public void run() {
		MinuumLogger.instance.info("dismiss zoom view! shouldStartNextFeedback:"+startNext);
		owner.onZoomDismissed();
		owner.dismiss();
		// Set when the fade was forced to continue or touches remained.
		if(startNext)
			owner.service.getInputController().startNextFeedback();
	}
}
