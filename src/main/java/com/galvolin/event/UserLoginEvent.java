package com.galvolin.event;

import com.galvolin.entity.User;

/**
 * 0 logged in (with the user), 1 the login screen was closed, 2 login failed, 3 the channel SDK
 * failed (the message holds its result code).
 */
public class UserLoginEvent {
    private int code;
    private User user;
    private String message;

    public UserLoginEvent(int code, User user) {
        // The two-argument form leaves message null.
        this(code, user, null);
    }

    public UserLoginEvent(int code, User user, String message) {
        this.code = code;
        this.user = user;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public User getUser() {
        return user;
    }

    public String getMessage() {
        return message;
    }
}
