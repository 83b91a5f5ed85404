package com.galvolin.manager;

import com.galvolin.engine.manager.LifecycleManager;

/**
 * Hands each tracked event to the trackers of the config.
 */
public interface TrackManager extends LifecycleManager {

    void trackEvent(TrackEvent trackEvent);

    class TrackEvent {
        private String name;

        public TrackEvent(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
