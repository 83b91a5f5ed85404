package com.galvolin.error;

/**
 * A failed platform request, logged through Debug.e; code is the server's result code.
 */
public class ApiError extends Exception {
    /**
     * Zero when the message-only constructor is used.
     */
    private int code;

    public ApiError(String message) {
        super(message);
    }

    public ApiError(String message, int code) {
        super(message);
        this.code = code;
    }

    @Override
    public String toString() {
        // The code is always appended, so a message-only error shows "(code 0)".
        return super.toString() + " (code " + code + ")";
    }
}
