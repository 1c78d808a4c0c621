/*
 * Lets DisambiguationService flag queued or running tasks so they skip their work or stay silent.
 */
package com.zenvibex.minuum.service;

interface Cancellable {
    void cancel();
}
