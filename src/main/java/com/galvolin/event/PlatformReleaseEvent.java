package com.galvolin.event;

/**
 * Sent by the controller before its managers are released.
 */
public class PlatformReleaseEvent {
}
