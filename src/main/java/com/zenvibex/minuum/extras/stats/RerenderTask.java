/*
 * Runnable that calls StatsExtra.rerender; setStats posts it when a ratio is set directly instead
 * of animated.
 */
package com.zenvibex.minuum.extras.stats;

class RerenderTask implements Runnable {
    final StatsExtra owner;

    RerenderTask (StatsExtra owner) {
        this.owner = owner;
    }

    @Override
    public void run () {
        owner.rerender();
    }
}
