package com.galvolin.event;

/**
 * Account event of the user center: 0 login, 1 logout, 2 account change.
 */
public class AccountEvent {
    private int code;

    /**
     * AccountEventHandler ignores any code other than 0, 1 and 2.
     */
    public AccountEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
