package com.galvolin.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of a registered event handler that receives the events of the given class; the
 * method takes that event as its one parameter and may be private.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Handle {
    /**
     * RUNTIME retention lets EventManagerImpl find this by reflection; isInstance matching also
     * lets subclass events match.
     */
    Class<?> value();
}
