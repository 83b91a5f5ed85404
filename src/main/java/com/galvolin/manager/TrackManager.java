package com.galvolin.manager;

import com.galvolin.engine.manager.LifecycleManager;

/**
 * Hands each tracked event to the trackers of the config.
 */
public interface TrackManager extends LifecycleManager {

    void trackEvent(TrackEvent trackEvent);

    class TrackEvent {
        public TrackEvent(String name) {
        }
    }
}
