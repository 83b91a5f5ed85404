/*
 * Turns the numeric AccountEvent code into one of three abstract callbacks that subclasses
 * implement; the event manager finds the private method by reflection.
 */
package com.galvolin.event.handler;

import com.galvolin.event.AccountEvent;
import com.galvolin.event.Handle;

/**
 * Stays registered: every account event of the user center reaches it.
 */
public abstract class AccountEventHandler implements EventHandler {

    @Handle(AccountEvent.class)
    private void onAccountEvent(AccountEvent event) {
        // Codes other than 0, 1 and 2 are ignored without error.
        switch (event.getCode()) {
            case 0:
                onAccountLogin();
                break;
            case 1:
                onAccountLogout();
                break;
            case 2:
                onAccountChange();
                break;
        }
    }

    protected abstract void onAccountChange();

    protected abstract void onAccountLogin();

    protected abstract void onAccountLogout();
}
