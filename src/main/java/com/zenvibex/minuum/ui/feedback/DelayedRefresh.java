/*
 * Delayed task from the popup's show that turns on the alternate bubbles, then redraws them.
 */
package com.zenvibex.minuum.ui.feedback;

class DelayedRefresh implements Runnable {
	final FeedbackPopup owner;
	DelayedRefresh(FeedbackPopup owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.enableAlternates();
		owner.refreshBubbles();
	}
}
