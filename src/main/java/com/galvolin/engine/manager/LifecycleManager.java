package com.galvolin.engine.manager;

import com.galvolin.engine.GalvolinRunConfig;

/**
 * A manager held by the controller: init runs after the controller is built, release when it is
 * released.
 */
public interface LifecycleManager {

    void init(GalvolinRunConfig config);

    /**
     * Called when the controller is released; EventManagerImpl drops all its handlers here.
     */
    void release();
}
