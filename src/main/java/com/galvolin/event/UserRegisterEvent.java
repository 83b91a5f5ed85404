package com.galvolin.event;

import com.galvolin.entity.User;

public class UserRegisterEvent {
    private User user;

    public UserRegisterEvent(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
