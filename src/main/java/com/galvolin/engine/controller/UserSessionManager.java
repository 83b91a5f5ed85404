/*
 * Keeps the logged-in user for the SDK and announces changes to it. onLoginSuccess records the
 * token, caches and persists the user, and dispatches logout, login and switch events.
 * requestLogout clears local state, asks the server to end the session, and dispatches a normal or
 * forced logout event depending on the reply. Two private preference files back it: one holds the
 * last user, the other maps history user names to save times. init must run before any method that
 * touches them, and release leaves them null.
 */
package com.galvolin.engine.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.engine.manager.LifecycleManager;
import com.galvolin.entity.User;
import com.galvolin.event.SwitchUserEvent;
import com.galvolin.event.UserLoginEvent;
import com.galvolin.event.UserLogoutEvent;
import com.galvolin.event.UserRegisterEvent;
import com.galvolin.network.LogoutRequest;
import com.galvolin.service.FloatBallWindow;
import com.galvolin.utils.BuglyHelper;
import com.galvolin.utils.Debug;
import com.galvolin.utils.PackConfig;
import com.galvolin.utils.XGHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class UserSessionManager implements LifecycleManager {
	/**
	 * Holds SEVENGA_USER_ID, SEVENGA_LOGIN_TOKEN and SEVENGA_DISPLAY_NAME for the last logged-in
	 * user; clearUserInfo wipes the whole file.
	 */
	private SharedPreferences userInfoPrefs;
	/**
	 * Each key is a user name and its value is the save time in milliseconds as text, which
	 * getHistoryUserNames parses to order the names.
	 */
	private SharedPreferences userNamePrefs;
	private String loginToken;

	/**
	 * activeUser is the in-memory session user and is null when logged out; cachedUser survives
	 * clearSession and is reloaded from userInfoPrefs at init, so it can be set while no one is
	 * logged in.
	 */
	private User activeUser;
	private User cachedUser;
	private boolean guest;

	/**
	 * 缓存的用户信息
	 */
	public User getCachedUser() {
		return cachedUser;
	}

	/**
	 * Event code 0 with the user marks a logout the server accepted, while notifyForcedLogout
	 * sends code 1 with no user; on first-party builds both hide the floating ball on the main
	 * thread.
	 */
	public void notifyLogout(User user) {
		GalvolinController
				.getInstance()
				.getEventManager()
				.dispatchEvent(new UserLogoutEvent(0, user));
		if (!GalvolinController.getInstance().isThirdPlatform()) {
			GalvolinController.getInstance().post2MainThread(new Runnable() {
				@Override
				public void run() {
					FloatBallWindow.getInstance().hideAll();

				}
			});

		}
	}

	public void notifyRegisterSuccess(String userId, String userName, String token) {

		UserImpl user = new UserImpl("NO_UID", null, "NO_TOKEN", null, null);

		GalvolinController.getInstance().getEventManager()
				.dispatchEvent(new UserRegisterEvent(user));
		Debug.i("notifyRegisterSuccess");
	}

	/**
	 * Saving an existing name overwrites its time, which moves it to the front of
	 * getHistoryUserNames; commit writes synchronously.
	 */
	public void saveHistoryUserName(String userName) {
		SharedPreferences.Editor editor = userNamePrefs.edit();
		editor.putString(userName, String.valueOf(System.currentTimeMillis()));
		editor.commit();
	}

	public void onLoginSuccess(String userId, String displayName, String token, String platformName,
							   String platfromUserId) {

		this.loginToken = token;
		GalvolinController.getInstance().setLoginSuccess(true);

		// Bugly set UserId
		BuglyHelper.setUserId(userId);
		BuglyHelper.setUserSceneTag(GalvolinController.getInstance().getContext(), PackConfig.SCENE_TAG_SDK_GAME);

		// 设置信鸽账号
		XGHelper.appendAccount(GalvolinController.getApplicationContext(), "gavegame_" + userId);

		Debug.i("UserSession", "gavegame_" + userId);
        Debug.i("UserSession","notify Login Success");
        
		// For example, userId 42 registers the push account gavegame_42 above, and the same id
		// becomes the user that is cached, persisted and made active below.
		UserImpl user = new UserImpl(userId, displayName, token, platformName, platfromUserId);
		// 缓存结果

		this.cachedUser = user;

		saveCachedUser();
		User oldUser = activeUser;

		// With no previous user, listeners see a login and then a switch from null; otherwise they
		// see a logout of the old user, the login, and a switch from old to new, even when both
		// share the same id.
		if (oldUser == null) {
            
			activeUser = user;

			GalvolinController.getInstance().getEventManager()
					.dispatchEvent(new UserLoginEvent(0, user));

			GalvolinController.getInstance().getEventManager()
					.dispatchEvent(new SwitchUserEvent(null, user));
		} else {
			activeUser = user;
			GalvolinController
					.getInstance()
					.getEventManager()
					.dispatchEvent(new UserLogoutEvent(0, oldUser));
			GalvolinController.getInstance().getEventManager()
					.dispatchEvent(new UserLoginEvent(0, user));
			GalvolinController.getInstance().getEventManager()
					.dispatchEvent(new SwitchUserEvent(oldUser, user));
		}


			Debug.i("notifyLoginSuccess");
			Debug.i("SDK version=3.0.0");

			// 处理角标

		GalvolinController.getInstance().requestBadge();
		// 显示浮球

		Debug.i("SDK isThirdPlatform =====" + GalvolinController.getInstance().isThirdPlatform());
		// Only first-party builds show the floating ball, posted to the main thread; third-party
		// builds skip it.
		if (!GalvolinController.getInstance().isThirdPlatform()) {
			GalvolinController.getInstance().post2MainThread(new Runnable() {
				@Override
				public void run() {
					FloatBallWindow.getInstance().show();
				}
			});
		}

		// 控制通知
		GalvolinController.getInstance().requestNotify(10);

	
		// The anti-addiction check runs on the main thread 1000 ms after login, after the badge
		// and notify requests have been sent.
		GalvolinController.getInstance().post2MainThreadDelayed(new Runnable() {
			@Override
			public void run() {
				GalvolinController.getInstance().requestAntiAddictionRequest();
			}
		}, 1000);
	}

	public void saveCachedUser() {
		// Does nothing when no user is cached; commit writes synchronously, so the values are
		// stored when it returns.
		if (cachedUser != null) {
			Debug.d("UserSession", "saveCachedUser userId = " + cachedUser.getUserId());
			SharedPreferences.Editor editor = userInfoPrefs.edit();
			editor.putString("SEVENGA_USER_ID", cachedUser.getUserId());
			editor.putString("SEVENGA_LOGIN_TOKEN", cachedUser.getToken());
			editor.putString("SEVENGA_DISPLAY_NAME", cachedUser.getDisplayName());
			editor.commit();
		}
	}

	public void removeHistoryUserName(String userName) {
		SharedPreferences.Editor editor = userNamePrefs.edit();
		editor.remove(userName);
		editor.commit();
	}

	public void clearUserInfo() {
		SharedPreferences.Editor editor = userInfoPrefs.edit();
		editor.clear();
		editor.commit();

	}

	public void loadCachedUser() {
		String userId = userInfoPrefs.getString("SEVENGA_USER_ID", null);
		String token = userInfoPrefs.getString("SEVENGA_LOGIN_TOKEN", null);
		String displayName = userInfoPrefs.getString("SEVENGA_DISPLAY_NAME", null);
		Debug.d("UserSession-loadCachedUser", "userId = " + userId);
		// A stored entry needs both an id and a token, otherwise cachedUser keeps its current
		// value; third-party platform fields are never persisted, so a reloaded user has them
		// null.
		if (userId != null && token != null) {
			cachedUser = new UserImpl(userId, displayName, token, null, null);
		}
	}

	public ArrayList<String> getHistoryUserNames() {
		Debug.d("UserSession-getHistoryUserName", "size = " + userNamePrefs.getAll().size());
		ArrayList<String> names = new ArrayList<String>();
		// Names are the preference keys, so a saved name appears once however often it is saved;
		// the newest save comes first, since the login screen fills in the first name.
		final Map<String, ?> saved = userNamePrefs.getAll();
		names.addAll(saved.keySet());
		Collections.sort(names, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				// Values must be numeric text as written by saveHistoryUserName, or Long.valueOf
				// throws; comparing b to a sorts newest first, so a saved at 1000 and b at 2000
				// give [b, a].
				return Long.valueOf((String) saved.get(b)).compareTo(Long.valueOf((String) saved.get(a)));
			}
		});
		return names;
	}

	public String getLoginToken() {
		return loginToken;
	}

	/**
	 * Ends only the in-memory session; cachedUser and both preference files are kept, unlike
	 * requestLogout, which also clears them.
	 */
	public void clearSession() {
		this.loginToken = null;
		this.activeUser = null;
		this.guest = false;
		GalvolinController.getInstance().setLoginSuccess(false);
	}

	public User getActiveUser() {
		return activeUser;
	}

	/**
	 * Whether the active user came from the guest login.
	 */
	public boolean isGuest() {
		return guest;
	}

	public void setGuest(boolean guest) {
		this.guest = guest;
	}

	public void notifyForcedLogout() {
		GalvolinController
				.getInstance()
				.getEventManager()
				.dispatchEvent(new UserLogoutEvent(1, null));
		if (!GalvolinController.getInstance().isThirdPlatform()) {

			GalvolinController.getInstance().post2MainThread(new Runnable() {
				@Override
				public void run() {
					FloatBallWindow.getInstance().hideAll();
				}
			});
		}
	}

	@Override
	public void init(GalvolinRunConfig config) {
		// Both files are MODE_PRIVATE, and the cached user is loaded at once, so getCachedUser is
		// set after init whenever storage holds a complete entry.
		userInfoPrefs = config.getContext().getSharedPreferences("SEVENGA_USERINFO",
				Context.MODE_PRIVATE);
		userNamePrefs = config.getContext().getSharedPreferences("SEVENGA_USERNAME",
				Context.MODE_PRIVATE);
		Debug.i("UserSession", "init");
		loadCachedUser();
	}

	@Override
	public void release() {
		// After release, every method that reads or writes preferences throws NullPointerException
		// until init runs again.
		userInfoPrefs = null;
		userNamePrefs = null;
	}

	public void requestLogout() {
		// The user is captured in a final local so the success callback can still report it after
		// activeUser is cleared below.
		final User user = activeUser;
		guest = false;
		GalvolinController.getInstance().setLoginSuccess(false);

		// Local state and stored user info are cleared before the server replies, so the user
		// counts as logged out whatever the outcome. A failed request is reported as a forced
		// logout, and having no active user goes straight to one.
		if (user != null) {

			activeUser = null;
			cachedUser = null;

			clearUserInfo();
			new LogoutRequest(user.getUserId(), user.getToken()) {

				@Override
				protected void onLogoutFailed(int errcode, String message) {
					notifyForcedLogout();
				}

				@Override
				protected void onLogoutSuccess() {
					notifyLogout(user);
				}
			}.connect();
		} else {
			notifyForcedLogout();
		}
	}

	/**
	 * User value built by this manager; equals and hashCode use only userId, so two instances with
	 * the same id but different tokens or names are equal.
	 */
	private final class UserImpl implements User {
		private String token;
		private String userId;
		private String displayName;
		private String thirdPlatformName;
		private String thirdPlatformUserId;

		public UserImpl(String userId, String displayName, String token, String platformName,
						String platfromUserId) {
			this.token = token;
			this.userId = userId;
			this.displayName = displayName;
			this.thirdPlatformName = platformName;
			this.thirdPlatformUserId = platfromUserId;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			UserImpl other = (UserImpl) obj;

			if (userId == null) {
				if (other.userId != null)
					return false;
			} else if (!userId.equals(other.userId))
				return false;
			return true;
		}

		@Override
		public String getDisplayName() {
			return displayName;
		}

		@Override
		public String getThirdPlatformName() {
			return thirdPlatformName;
		}

		@Override
		public String getThirdPlatformUserId() {
			return thirdPlatformUserId;
		}

		/**
		 * Second accessor returning the same field as getThirdPlatformUserId.
		 */
		@Override
		public String getThirdPlatfromUserId() {
			return thirdPlatformUserId;
		}

		@Override
		public String getToken() {
			return token;
		}

		@Override
		public String getUserId() {
			return userId;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// With prime 31 and a start of 1, the hash is 31 plus the id's hash, or 31 for a null
			// id, which keeps it consistent with equals.
			result = prime * result + ((userId == null) ? 0 : userId.hashCode());
			return result;
		}
	}
}
