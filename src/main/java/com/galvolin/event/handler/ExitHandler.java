package com.galvolin.event.handler;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.ExitEvent;
import com.galvolin.event.Handle;

/**
 * Answers one exit request, then unregisters itself, so a later exit request is answered only by
 * its own handler.
 */
public abstract class ExitHandler implements EventHandler {

    @Handle(ExitEvent.class)
    private void onExitEvent(ExitEvent event) {
        // Unregistered before the callback, so an exit request made inside onExit or onCancel does
        // not reach this handler again.
        GalvolinController.getInstance().getEventManager().unregisterEventHandler(this);
        if (event.getCode() == 0) {
            onExit();
        } else {
            onCancel();
        }
    }

    protected abstract void onExit();

    protected abstract void onCancel();
}
