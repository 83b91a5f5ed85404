/*
 * An event with no fields; the request code, result code and intent are not kept.
 */
package com.galvolin.event.exevent;

import android.content.Intent;

public class ActivityResultEvent {
    public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
    }
}
