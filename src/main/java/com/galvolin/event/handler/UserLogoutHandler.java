/*
 * Answers one logout request: on its first UserLogoutEvent it unregisters itself, then calls
 * onLogoutSuccess for code 0 or onUserNotLogin for any other code.
 */
package com.galvolin.event.handler;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.event.Handle;
import com.galvolin.event.UserLogoutEvent;

/**
 * Answers one logout request, then unregisters itself.
 */
public abstract class UserLogoutHandler implements EventHandler {

    @Handle(UserLogoutEvent.class)
    private void onUserLogoutEvent(UserLogoutEvent event) {
        // Unregistering before the callback keeps later logout events from reaching this handler,
        // even one the callback itself triggers.
        GalvolinController.getInstance().getEventManager().unregisterEventHandler(this);
        if (event.getCode() == 0) {
            onLogoutSuccess(event.getUser());
        } else {
            onUserNotLogin();
        }
    }

    protected abstract void onUserNotLogin();

    protected abstract void onLogoutSuccess(User user);
}
