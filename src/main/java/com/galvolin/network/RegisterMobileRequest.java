/*
 * Registers a new account with a mobile number, auth code and password. On code 0 it reads the
 * user id and display name, then passes them on with the mobile and password the caller gave, not
 * values from the reply. Other codes get the common message and an ApiError log.
 */
package com.galvolin.network;

import com.galvolin.error.ApiError;
import com.galvolin.utils.Debug;

import org.json.JSONObject;

public abstract class RegisterMobileRequest extends GalvolinRequest {
	public RegisterMobileRequest(final String mobile, String validation,
			final String password) {
		setRequestAddress(NetworkUtil.getBaseUrl()+"/api/usercenter/register_mobile");
		addParam("mobile", mobile);
		addParam("auth_code", validation);
		addParam("password", password);
		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				JSONObject jsonObject = result.getData();
				if (code == 0) {
					try {
						String userId = jsonObject.getString("user_id");
						String username = jsonObject.getString("display_name");
						onSuccess(userId, username, mobile, password);
						return;
					} catch (Exception e) {
						Debug.w(e);
						Debug.e(new ApiError("", code));
						onFailure(code, NetworkUtil.getCommonErrorMessage(-10));
					}
				} else {
					onFailure(code, NetworkUtil.getCommonErrorMessage(code));
					Debug.e(new ApiError("", code));
				}
			}
		});
	}

	protected abstract void onSuccess(String user_id, String username,
			String mobile, String password);

	protected abstract void onFailure(int code, String message);
}
