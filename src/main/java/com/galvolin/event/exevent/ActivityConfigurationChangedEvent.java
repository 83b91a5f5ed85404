/*
 * An event with no fields; the given configuration is not kept.
 */
package com.galvolin.event.exevent;

import android.content.res.Configuration;

public class ActivityConfigurationChangedEvent {
    public ActivityConfigurationChangedEvent(Configuration newConfig) {
    }
}
