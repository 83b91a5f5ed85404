/*
 * An event with no fields; the given intent is not kept.
 */
package com.galvolin.event.exevent;

import android.content.Intent;

public class ActivityNewIntentEvent {
    public ActivityNewIntentEvent(Intent intent) {
    }
}
