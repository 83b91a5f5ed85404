/*
 * Registers a guest account and passes the returned user id, login token, display name and
 * new-user flag to onGuestLoggedIn. Nonzero codes and a code-0 reply with missing fields both go
 * to onGuestFailed, and an ApiError is logged through Debug.e.
 */
package com.galvolin.network;

import com.galvolin.error.ApiError;
import com.galvolin.utils.Debug;
import com.galvolin.utils.GalvolinString;

import org.json.JSONObject;

/**
 * 游客登录manage
 */
public abstract class GuestLoginRequest extends GalvolinRequest {

	public GuestLoginRequest() {
		super();
		setRequestAddress(NetworkUtil.getBaseUrl()
				+ "/api/usercenter/register_guest");
		this.setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				final int code = result.getCode();
				ApiError err;
				JSONObject data = result.getData();

				if (code == 0) {
					try {
						String userId = data.getString("user_id");
						String loginToken = data.getString("login_token");
						String displayName = data.getString("display_name");
						// isNewUser is true only when is_new_user equals 2, and any other number
						// gives false.
						boolean isNewUser = data.getInt("is_new_user") == 2;
						onGuestLoggedIn(userId, loginToken, displayName,
								isNewUser);
						return;
					} catch (Exception e) {
						// Reached when data is null or a key is missing, in which case the failure
						// keeps code 0 but uses the common message for -10.
						Debug.w(e);
						err = new ApiError("", code);
						onGuestFailed(code, NetworkUtil.getCommonErrorMessage(-10));
					}

				} else {
					// -5 gets the dedicated guest check text, and other codes use the common
					// message for that code.
					if (code == -5) {
						onGuestFailed(code,
								GalvolinString.guest_Login_check_failed);
					} else {
						onGuestFailed(code,
								NetworkUtil.getCommonErrorMessage(code));
					}
					err = new ApiError("", code);
				}
				Debug.e(err);
			}
		});
	}

	protected abstract void onGuestLoggedIn(String userId, String loginToken,
			String displayName, boolean isNewUser);

	protected abstract void onGuestFailed(int code, String message);

}
