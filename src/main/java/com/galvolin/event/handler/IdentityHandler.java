/*
 * Maps each IdentityEvent code to one of three callbacks that subclasses implement; the event
 * manager reaches the private method by reflective dispatch.
 */
package com.galvolin.event.handler;

import com.galvolin.event.Handle;
import com.galvolin.event.IdentityEvent;

/**
 * Stays registered: the anti-addiction check runs after every login.
 */
public abstract class IdentityHandler implements EventHandler {

    @Handle(IdentityEvent.class)
    private void onIdentityEvent(IdentityEvent event) {
        // Any code outside 0 to 2 calls nothing.
        switch (event.getCode()) {
            case 0:
                onIdentitySuccess();
                break;
            case 1:
                onIdentityFailed();
                break;
            case 2:
                onMinorRestricted();
                break;
        }
    }

    protected abstract void onIdentitySuccess();

    protected abstract void onIdentityFailed();

    protected abstract void onMinorRestricted();
}
