/*
 * Toolbar manager that keeps the given context as a soft reference to its activity and only
 * forwards account event handlers to the controller's event manager; show, hide and release do
 * nothing.
 */
package com.galvolin.engine.manager.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.manager.AbstractToolBarManager;
import com.galvolin.event.handler.AccountEventHandler;

import java.lang.ref.SoftReference;

public final class ToolBarManagerImpl extends AbstractToolBarManager {
	
	@SuppressLint("NewApi")
	public ToolBarManagerImpl(Context context) {
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		this.activityRef = new SoftReference<Activity>((Activity) context);
	}
	
	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void registerAccountEvent(Activity activity, AccountEventHandler handler) {
		// A null handler is skipped rather than registered.
		if (handler != null){
			GalvolinController.getInstance().getEventManager().registerEventHandler(handler);
		}
	}

	@Override
	public void release() {
		
	}
	

}
