package com.galvolin.event.handler;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.event.Handle;
import com.galvolin.event.UserLoginEvent;

/**
 * Answers one login request (success, cancel or failure), then unregisters itself.
 */
public abstract class UserLoginHandler implements EventHandler {

    @Handle(UserLoginEvent.class)
    private void onUserLoginEvent(UserLoginEvent event) {
        // Unregistered first, so the handler answers exactly one event even if a callback requests
        // another login.
        GalvolinController.getInstance().getEventManager().unregisterEventHandler(this);
        switch (event.getCode()) {
            case 0:
                onLoginSuccess(event.getUser());
                break;
            case 1:
                onLoginCancel();
                break;
            // Every code other than 0 and 1, including unknown ones, is reported as a failure.
            default:
                onLoginFailed(event.getMessage());
                break;
        }
    }

    protected abstract void onLoginSuccess(User user);

    protected abstract void onLoginCancel();

    /**
     * message is the channel SDK's result code, or null.
     */
    protected abstract void onLoginFailed(String message);
}
