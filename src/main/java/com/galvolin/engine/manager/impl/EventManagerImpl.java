/*
 * Delivers events by reflection to the handler methods marked with Handle. For each registered
 * handler, dispatchEvent walks the class and each superclass below Object, and it invokes every
 * declared method whose Handle type accepts the event. One event may therefore reach several
 * methods of the same handler, and subclasses of the annotated type match too.
 */
package com.galvolin.engine.manager.impl;

import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.engine.manager.EventManager;
import com.galvolin.event.Handle;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.utils.Debug;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Handlers may register, unregister and dispatch from any thread, also from inside a handler
 * method; a dispatch goes to the handlers registered when it started.
 */
public class EventManagerImpl implements EventManager {

    /**
     * Copy-on-write, so a handler such as ExitHandler can unregister itself mid-dispatch without a
     * ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();

    @Override
    public void init(GalvolinRunConfig config) {
    }

    @Override
    public void release() {
        handlers.clear();
    }

    @Override
    public void registerEventHandler(EventHandler handler) {
        if (handler != null) {
            // addIfAbsent compares with equals, so a duplicate is dropped.
            handlers.addIfAbsent(handler);
        }
    }

    @Override
    public void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    /**
     * A handler method that throws is logged; the other handlers still get the event.
     */
    @Override
    public void dispatchEvent(Object event) {
        // A null event throws here, before any handler runs.
        Debug.d("EventManager", "dispatchEvent " + event.getClass().getSimpleName());
        for (EventHandler handler : handlers) {
            for (Class<?> clazz = handler.getClass(); clazz != null && clazz != Object.class;
                 clazz = clazz.getSuperclass()) {
                for (Method method : clazz.getDeclaredMethods()) {
                    Handle handle = method.getAnnotation(Handle.class);
                    // isInstance also matches subclasses of the annotated event class.
                    if (handle == null || !handle.value().isInstance(event)) {
                        continue;
                    }
                    try {
                        // Needed because Handle methods may be private, as they are in
                        // AccountEventHandler.
                        method.setAccessible(true);
                        method.invoke(handler, event);
                    } catch (InvocationTargetException e) {
                        Debug.w("EventManager", clazz.getName() + "." + method.getName() + " throw exception");
                        Debug.w(e.getCause());
                    } catch (Exception e) {
                        Debug.w("EventManager", "cannot call " + clazz.getName() + "." + method.getName());
                        Debug.w(e);
                    }
                }
            }
        }
    }
}
