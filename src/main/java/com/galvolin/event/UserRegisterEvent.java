/*
 * An event with no fields; the constructor ignores the given user.
 */
package com.galvolin.event;

import com.galvolin.entity.User;

public class UserRegisterEvent {
    public UserRegisterEvent(User user) {
    }
}
