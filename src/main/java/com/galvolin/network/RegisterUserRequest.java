/*
 * Registers an account with a username and password. On code 0 only the user id is read from the
 * reply, and onSuccess gets the caller's username twice, as user and as nick, along with the
 * caller's password. Known error codes get their own texts and the rest get the common message,
 * each followed by an ApiError log.
 */
package com.galvolin.network;

import com.galvolin.error.ApiError;
import com.galvolin.utils.Debug;
import com.galvolin.utils.GalvolinString;

import org.json.JSONObject;

public abstract class RegisterUserRequest extends GalvolinRequest {
	public RegisterUserRequest(final String user, String password) {
		setRequestAddress(NetworkUtil.getBaseUrl()+"/api/usercenter/register_user");
		addParam("username", user);
		addParam("password", password);
		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				JSONObject jsonObject = result.getData();
				if (code == 0) {
					try {
						String userId = jsonObject.getString("user_id");
						onSuccess(user, password, userId, user);
						return;
					} catch (Exception e) {
						Debug.w(e);
						Debug.e(new ApiError("", code));
						onFailure(code, NetworkUtil.getCommonErrorMessage(-10));
					}
				} else {
					// For example, -107 gives the username_exists text, and any code not listed
					// falls to the common message.
					switch (code) {
					case -100:
						onFailure(code, GalvolinString.username_format_incorrect);
						break;
					case -101:
						onFailure(code, GalvolinString.password_format_incorrect);
						break;
					case -116:
						onFailure(code, GalvolinString.email_format_incorrect);
						break;
					case -117:
						onFailure(code, GalvolinString.network_email_has_been_bound);
						break;
					case -107:
						onFailure(code, GalvolinString.username_exists);
						break;
					default:
						onFailure(code, NetworkUtil.getCommonErrorMessage(code));
						break;
					}
					Debug.e(new ApiError("", code));
				}
			}
		});
	}

	protected abstract void onSuccess(String user, String password,
			String user_id, String nick);

	protected abstract void onFailure(int code, String message);
}
