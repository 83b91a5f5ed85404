package com.galvolin.event.handler;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.event.Handle;
import com.galvolin.event.SwitchUserEvent;

/**
 * Answers one switch request (the next login), then unregisters itself.
 */
public abstract class SwitchUserHandler implements EventHandler {

    @Handle(SwitchUserEvent.class)
    private void onSwitchUserEvent(SwitchUserEvent event) {
        // Unregistering before the callback means this handler never sees a second switch event,
        // even when onSwitchUser starts another switch.
        GalvolinController.getInstance().getEventManager().unregisterEventHandler(this);
        onSwitchUser(event.getOldUser(), event.getNewUser());
    }

    /**
     * oldUser is null when the old session had already ended before the new login.
     */
    protected abstract void onSwitchUser(User oldUser, User newUser);
}
