/*
 * An event with no fields; the request code, permissions and grant results are dropped.
 */
package com.galvolin.event.exevent;

public class ActivityRequestPermissionsResultEvent {
    public ActivityRequestPermissionsResultEvent(int requestCode, String[] permissions,
                                                 int[] grantResults) {
    }
}
