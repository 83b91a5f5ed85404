package com.galvolin.event;

/**
 * 0 the exit was confirmed, 1 the player cancelled it.
 */
public class ExitEvent {
    private int code;

    /**
     * ExitHandler treats every code other than 0 as a cancel.
     */
    public ExitEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
