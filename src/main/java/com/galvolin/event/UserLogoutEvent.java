package com.galvolin.event;

import com.galvolin.entity.User;

/**
 * 0 the user was logged out (with that user), 1 no user was logged in or the server refused the
 * logout (no user).
 */
public class UserLogoutEvent {
    private int code;
    private User user;

    public UserLogoutEvent(int code, User user) {
        this.code = code;
        this.user = user;
    }

    public int getCode() {
        return code;
    }

    public User getUser() {
        return user;
    }
}
