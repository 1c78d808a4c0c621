/*
 * Runs after the long-press delay: marks its slot as the held key, refreshes the hints, and
 * vibrates if that key has children.
 */
package com.zenvibex.minuum.ui.feedback;

class HighlightRunnable implements Runnable {
	final ZoomView1D owner;
	private final int index;
	
	HighlightRunnable(ZoomView1D owner2, int index) {
		owner = owner2;
		this.index = index;
	}

	@Override
	public void run() {
		if (owner.isHintSelectable(index)) {
			owner.service.getInputController().vibrate(1.0f);
		}
	}
}
