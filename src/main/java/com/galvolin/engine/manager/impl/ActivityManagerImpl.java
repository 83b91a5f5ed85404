/*
 * Tracks three activities through soft references: the login screen (held as the current
 * activity), the active activity and a pending one. It also keeps a flag saying whether a login
 * flow was started. startLogin sets the flag and launches OriginalLoginActivity. isLoginInProgress
 * reports true only while the flag is set and the held login screen is still alive and not
 * finishing, and resetLoginState clears both. Because the references are soft, every getter may
 * return null once the garbage collector reclaims an activity. init and release do nothing.
 */
package com.galvolin.engine.manager.impl;

import android.app.Activity;
import android.content.Intent;

import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.engine.manager.LifecycleManager;
import com.galvolin.ui.origin.OriginalLoginActivity;

import java.lang.ref.SoftReference;

public class ActivityManagerImpl implements LifecycleManager {

	/**
	 * Holds the screen set through setLoginActivity or setCurrentActivity; isLoginInProgress reads
	 * it.
	 */
	private SoftReference<Activity> currentActivity;

	private SoftReference<Activity> activeActivity;

	private SoftReference<Activity> pendingActivity;

	/**
	 * Set only by startLogin and cleared only by resetLoginState; openLoginActivity leaves it as
	 * it is.
	 */
	private boolean loginInProgress = false;

	private boolean initialized = false;

	// ------------------------------------------------
	// private method
	// ------------------------------------------------

	private void startLoginActivity(Activity activity) {
		Intent intent = new Intent(activity, OriginalLoginActivity.class);
		activity.startActivity(intent);
	}

	// ------------------------------------------------
	// public method
	// ------------------------------------------------

	public void resetLoginState() {
		this.loginInProgress = false;
		if (this.currentActivity != null) {
			this.currentActivity.clear();
			this.currentActivity = null;
		}
	}

	/**
	 * Example: startLogin was called but no screen was ever registered with setLoginActivity, so
	 * currentActivity is null. This then returns false even though loginInProgress is true.
	 */
	public boolean isLoginInProgress() {
		if (!loginInProgress) {
			return false;
		} else {
			if (this.currentActivity == null
					|| this.currentActivity.get() == null
					|| this.currentActivity.get().isFinishing()) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * The flag is set before the launch, so isLoginInProgress can turn true as soon as the login
	 * screen registers itself.
	 */
	public void startLogin(Activity activity) {
		this.loginInProgress = true;
		this.startLoginActivity(activity);

	}

	/**
	 * Launches the same screen without touching loginInProgress.
	 */
	public void openLoginActivity(Activity activity) {
		this.startLoginActivity(activity);
	}

	@Override
	public void init(GalvolinRunConfig config) {
	}

	@Override
	public void release() {
	}

	public Activity getActiveActivity() {
		return activeActivity == null ? null : activeActivity.get();
	}

	public void setActiveActivity(Activity activeActivity) {
		this.activeActivity = new SoftReference<Activity>(activeActivity);
	}

	public Activity getPendingActivity() {
		return pendingActivity == null ? null : pendingActivity.get();
	}

	public void setPendingActivity(Activity pendingActivity) {
		this.pendingActivity = new SoftReference<Activity>(pendingActivity);
	}

	/**
	 * The login screen is held as the current activity, which isLoginInProgress and
	 * resetLoginState look at.
	 */
	public void setLoginActivity(Activity loginActivity) {
		setCurrentActivity(loginActivity);
	}

	/**
	 * Clears the reference like resetLoginState but keeps the flag, so isLoginInProgress turns
	 * false while loginInProgress stays true.
	 */
	public void clearLoginActivity() {
		if (this.currentActivity != null) {
			this.currentActivity.clear();
			this.currentActivity = null;
		}
	}

	public Activity getCurrentActivity() {
		return currentActivity == null ? null : currentActivity.get();
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = new SoftReference<Activity>(currentActivity);
	}
}
