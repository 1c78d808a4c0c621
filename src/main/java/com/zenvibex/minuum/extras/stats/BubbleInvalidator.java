/*
 * Runnable posted by SpeedBubbleView.setRatio so the bubble's invalidate() call runs later on the
 * view's UI thread.
 */
package com.zenvibex.minuum.extras.stats;

class BubbleInvalidator implements Runnable {
    final SpeedBubbleView bubble;

    BubbleInvalidator (SpeedBubbleView view) {
        bubble = view;
    }

    @Override
    public void run () {
        bubble.invalidate();
    }
}
