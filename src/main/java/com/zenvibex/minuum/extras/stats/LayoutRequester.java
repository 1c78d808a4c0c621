/*
 * Runnable posted from StatsExtra.rerender that asks the speed bubble to lay out again, so its
 * changed left margin takes effect.
 */
package com.zenvibex.minuum.extras.stats;

class LayoutRequester implements Runnable {
    final StatsExtra owner;

    LayoutRequester (StatsExtra owner) {
        this.owner = owner;
    }

    @Override
    public void run () {
        owner.speedBubble.requestLayout();
    }
}
