package com.galvolin.event;

/**
 * Result of a share: 0 shared, 1 failed, 4 closed by the player before sharing.
 */
public class ShareEvent {
    private int code;

    public ShareEvent(int code, String message) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
