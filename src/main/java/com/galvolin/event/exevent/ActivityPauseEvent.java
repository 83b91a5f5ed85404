/*
 * A marker event with no data; handlers match it by its class alone.
 */
package com.galvolin.event.exevent;

public class ActivityPauseEvent {
}
