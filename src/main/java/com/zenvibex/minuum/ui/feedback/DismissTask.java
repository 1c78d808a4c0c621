/*
 * Runnable that dismisses the popup; when built with true, it also clears the input controller's
 * pending touches after dismissing.
 */
package com.zenvibex.minuum.ui.feedback;

class DismissTask implements Runnable {
	final FeedbackPopup owner;
	private final boolean keepShown;
	DismissTask(FeedbackPopup owner, boolean keepShown) {
		this.owner = owner;
		this.keepShown = keepShown;
	}

	@Override
	public void run() {
		owner.dismiss();

		if(keepShown) {
			owner.service.getInputController().clearPendingTouches();
		}
	}
}
