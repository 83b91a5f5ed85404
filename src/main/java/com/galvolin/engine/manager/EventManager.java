package com.galvolin.engine.manager;

import com.galvolin.event.handler.EventHandler;

/**
 * Every event manager is also a LifecycleManager, so release can drop its handlers.
 */
public interface EventManager extends LifecycleManager {

    /**
     * A handler registered twice still receives each event once.
     */
    void registerEventHandler(EventHandler handler);

    /**
     * Unregistering a handler that is not registered does nothing.
     */
    void unregisterEventHandler(EventHandler handler);

    /**
     * Calls, on the calling thread, every method annotated with {@code @Handle} for the event's
     * class in each registered handler.
     */
    void dispatchEvent(Object event);
}
