/*
 * Base for toolbar managers that resolves the activity to draw in and relays account events
 * through the controller's event manager.
 */
package com.galvolin.engine.manager;

import android.app.Activity;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.AccountEvent;
import com.galvolin.event.handler.AccountEventHandler;
import com.galvolin.manager.ToolBarManager;
import com.galvolin.utils.Debug;

import java.lang.ref.SoftReference;

public abstract class AbstractToolBarManager implements ToolBarManager {
    protected SoftReference<Activity> activityRef;

    protected Activity getActivityContext() {
        // Falls back to the controller's context when no activity was stored or it has been
        // reclaimed; that context is cast to Activity, so it must be one, and nothing here assigns
        // activityRef.
        if (activityRef == null || activityRef.get() == null) {
            return (Activity) GalvolinController.getInstance().getContext();
        }
        return activityRef.get();
    }

    public void notifyAccountChange() {
        Debug.i("AbstractToolBarManager", "notify Account Change");
        GalvolinController.getInstance()
                .getEventManager()
                .dispatchEvent(new AccountEvent(2));
    }

    @Override
    public void registerAccountEvent(Activity activity, final AccountEventHandler handler) {
        // A null handler is skipped rather than registered.
        if (handler != null) {
            GalvolinController.getInstance().getEventManager().registerEventHandler(handler);
        }
    }
}
