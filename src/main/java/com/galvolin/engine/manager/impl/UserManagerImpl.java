/*
 * Drives login, logout and user switching. requestLogin ignores calls while a login screen is in
 * progress, then records the calling activity, registers the handler and starts auto-login. With a
 * cached user, auto-login shows a loading dialog, waits one second on a background thread and logs
 * in with the saved token, falling back to the login screen on failure. Without a cached user it
 * opens the login screen directly. Switching user clears the session, sends a logout request and
 * opens the login screen whatever the outcome, dispatching UserLogoutEvent(0, user) on success or
 * UserLogoutEvent(1, null) on failure.
 */
package com.galvolin.engine.manager.impl;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.manager.AbstractUserManager;
import com.galvolin.entity.User;
import com.galvolin.event.UserLogoutEvent;
import com.galvolin.event.handler.SwitchUserHandler;
import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.network.LogoutRequest;
import com.galvolin.network.LoginWithTokenRequest;
import com.galvolin.utils.TR;

import java.lang.ref.SoftReference;

public class UserManagerImpl extends AbstractUserManager {
	@Override
	protected void doLogin() {
		// startLogin sets the activity manager's in-progress flag, which requestLogin and
		// requestSwitchUser check before doing anything.
		GalvolinController.getInstance().getActivityManager()
				.startLogin(this.getActivityContext());
	}

	@Override
	protected void doLogout() {
		GalvolinController.getInstance().getUserSession().requestLogout();
	}

	@Override
	protected void doSwitchUser() {

		// The user is captured before clearSession so the logout request and the success event
		// still have its id and token.
		final User user = GalvolinController.getInstance().getUserSession()
				.getActiveUser();
		if (user != null && user.getToken() != null
				&& user.getUserId() != null) {

			// The local session is cleared before the server answers, so it stays cleared even if
			// logout fails.
			GalvolinController.getInstance().getUserSession().clearSession();

			new LogoutRequest(user.getUserId(), user.getToken()) {
				@Override
				protected void onLogoutFailed(int resultCode, String resultNote) {
					GalvolinController.getInstance().getEventManager()
							.dispatchEvent(new UserLogoutEvent(1, null));
					GalvolinController.getInstance().getActivityManager()
							.openLoginActivity(UserManagerImpl.this.getActivityContext());
				}

				@Override
				protected void onLogoutSuccess() {
					GalvolinController.getInstance().getEventManager()
							.dispatchEvent(new UserLogoutEvent(0, user));
					GalvolinController.getInstance().getActivityManager()
							.openLoginActivity(UserManagerImpl.this.getActivityContext());
				}
			}.connect();

		} else {
			// Without a complete user no server logout is sent; the login screen opens without
			// setting the in-progress flag.
			GalvolinController.getInstance().getActivityManager()
					.openLoginActivity(getActivityContext());
		}

	}

	protected void requestAutoLogin() {

		// Posted to the main thread because the dialog below is created and shown there.
		GalvolinController.getInstance().post2MainThread(new Runnable() {

			@Override
			public void run() {
				final User user = GalvolinController.getInstance()
						.getUserSession().getCachedUser();
				if (user != null) {

					final Dialog dialog = new Dialog(GalvolinController
							.getInstance().getContext(),
							TR.style.tivic_fullscreen_transparent_dialog);

					final LoginWithTokenRequest loginRequest = new LoginWithTokenRequest(
							user.getUserId(), user.getToken()) {

						@Override
						protected void onFailure(int code, String note) {
							// A rejected saved token falls back to the full login flow.
							doLogin();
						}

						@Override
						protected void onSuccess(String userId, String displayName,
								String token, String tpName, String tpUid) {
							GalvolinController.getInstance()
									.notifyTokenLoginSuccess(userId, displayName, token, tpName, tpUid);

						}

						@Override
						protected void onFinish() {
							// Closes the loading dialog when the request finishes, if it is still
							// showing.
							super.onFinish();
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}

					};

					// The request's own progress dialog is turned off because the custom loading
					// dialog already covers the wait.
					loginRequest.enableProgressDialog(false);
					dialog.setContentView(TR.layout.gg_login_loading);
					// The switch button interrupts the pending token login, closes the dialog and
					// runs the switch-user flow instead.
					dialog.findViewById(TR.id.gg_btn_switch).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									loginRequest.interrupt();
									if (dialog.isShowing()) {
										dialog.dismiss();
									}
									doSwitchUser();
								}
							});
					// Not cancelable, so the back key can't close it; only the switch button or
					// the finished request does.
					dialog.setCancelable(false);
					dialog.show();

					// The one-second pause gives the user time to press switch. The isInterrupted
					// check then skips connect if they did, and an interrupted sleep just proceeds
					// to that check.
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}
							if (!loginRequest.isInterrupted()) {
								loginRequest.connect();
							}
						}
					}.start();

				} else {
					doLogin();
				}
			}
		});
	}

	@Override
	public void requestLogin(Activity activity, UserLoginHandler handler) {
		// Returns without storing the activity or registering the handler, so a second call while
		// a login screen is alive has no effect.
		if (GalvolinController.getInstance().getActivityManager()
				.isLoginInProgress()) {
			return;
		}

		activityRef = new SoftReference<Activity>(activity);

		GalvolinController.getInstance().getActivityManager()
				.setActiveActivity(activity);

		if (handler != null) {
			GalvolinController.getInstance().getEventManager()
					.registerEventHandler(handler);
		}

		this.requestAutoLogin();
	}
	@Override
	public void requestSwitchUser(Activity activity, SwitchUserHandler handler){
		// Same guard as requestLogin before handing over to the shared switch-user logic.
		if (GalvolinController.getInstance().getActivityManager()
				.isLoginInProgress()) {
			return;
		}
		super.requestSwitchUser(activity, handler);
	}
}
