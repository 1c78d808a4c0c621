/*
 * Worker-thread job, posted by flush, that calls the engine's updateCaches.
 */
package com.zenvibex.minuum.service;

class RefreshTask implements Runnable {
    final DisambiguationService service;

    RefreshTask(DisambiguationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        this.service.engine.updateCaches();
    }
}
