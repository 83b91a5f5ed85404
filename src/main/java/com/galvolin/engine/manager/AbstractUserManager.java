/*
 * Keeps the activity of the last login or switch request, and the game user info that the game
 * last reported. Results reach handlers only as events: the notify helpers dispatch UserLoginEvent
 * codes 1 and 2 through the controller's event manager to every registered handler.
 */
package com.galvolin.engine.manager;

import android.app.Activity;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.UserLoginEvent;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.event.handler.SwitchUserHandler;
import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.event.handler.UserLogoutHandler;
import com.galvolin.manager.UserManager;
import com.galvolin.utils.Debug;

import java.lang.ref.SoftReference;

/**
 * Registers the caller's handler for the result events, then leaves the work to doLogin,
 * doLogout and doSwitchUser.
 */
public abstract class AbstractUserManager implements UserManager {
    protected SoftReference<Activity> activityRef;

    private GameUserInfo gameUserInfo;

    /**
     * Falls back to the controller's context when no request stored an activity or the soft
     * reference was cleared; that context must then be an Activity for the cast.
     */
    protected Activity getActivityContext() {
        if (activityRef == null || activityRef.get() == null) {
            return (Activity) GalvolinController.getInstance().getContext();
        }
        return activityRef.get();
    }

    protected abstract void doLogin();

    protected abstract void doLogout();

    protected abstract void doSwitchUser();

    /**
     * A null handler is allowed, and the request then runs with no one registered for its result.
     */
    private void registerHandler(EventHandler handler) {
        if (handler != null) {
            GalvolinController.getInstance().getEventManager().registerEventHandler(handler);
        }
    }

    @Override
    public void requestLogin(Activity activity, UserLoginHandler handler) {
        activityRef = new SoftReference<Activity>(activity);
        registerHandler(handler);
        doLogin();
    }

    @Override
    public void requestLogout(UserLogoutHandler handler) {
        // Logout takes no activity, so the activity from an earlier request stays in use.
        registerHandler(handler);
        doLogout();
    }

    @Override
    public void requestSwitchUser(Activity activity, SwitchUserHandler handler) {
        activityRef = new SoftReference<Activity>(activity);
        registerHandler(handler);
        doSwitchUser();
    }

    @Override
    public void updateGameUserInfo(GameUserInfo userInfo) {
        // Reads userInfo before storing it, so a null argument throws here.
        Debug.i("UserManager", "updateGameUserInfo userId = " + userInfo.getUserId()
                + ", serverId = " + userInfo.getServerId());
        this.gameUserInfo = userInfo;
    }

    @Override
    public GameUserInfo getGameUserInfo() {
        return gameUserInfo;
    }

    protected void notifyLoginCancel() {
        GalvolinController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(1, null));
    }

    protected void notifyLoginFailed() {
        GalvolinController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(2, null));
    }
}
