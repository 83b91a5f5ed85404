package com.galvolin.event.handler;

/**
 * An object registered with the EventManager; its methods annotated with
 * {@link com.galvolin.event.Handle}, in its class and superclasses, receive the dispatched events.
 */
public interface EventHandler {
}
