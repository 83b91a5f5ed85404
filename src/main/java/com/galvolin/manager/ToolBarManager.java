/*
 * Shows, hides and releases the toolbar, and registers a handler for its account events.
 */
package com.galvolin.manager;

import android.app.Activity;

import com.galvolin.event.handler.AccountEventHandler;

public interface ToolBarManager {

    void show();

    void hide();

    void release();

    void registerAccountEvent(Activity activity, AccountEventHandler handler);
}
