package com.galvolin.event;

/**
 * Outcome of the anti-addiction check: 0 passed, 1 query failed, 2 restricted minor.
 */
public class IdentityEvent {
    private int code;

    public IdentityEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
