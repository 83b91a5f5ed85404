package com.galvolin.event;

import com.galvolin.entity.User;

/**
 * Sent after each login; oldUser is null when no user was logged in before.
 */
public class SwitchUserEvent {
    private User oldUser;
    private User newUser;

    public SwitchUserEvent(User oldUser, User newUser) {
        this.oldUser = oldUser;
        this.newUser = newUser;
    }

    public User getOldUser() {
        return oldUser;
    }

    public User getNewUser() {
        return newUser;
    }
}
