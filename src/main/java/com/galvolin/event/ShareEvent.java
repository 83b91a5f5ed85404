package com.galvolin.event;

/**
 * Result of a share: 0 shared, 1 failed, 4 closed by the player before sharing.
 */
public class ShareEvent {
    public ShareEvent(int code, String message) {
    }
}
