/*
 * Sends a logout for the given user id and token. Code 0 triggers onLogoutSuccess; any other code
 * triggers onLogoutFailed with the server code and its mapped message.
 */
package com.galvolin.network;

import com.galvolin.utils.GalvolinString;

public abstract class LogoutRequest extends GalvolinRequest {

	public LogoutRequest(String userId, String loginToken) {
		String url = NetworkUtil.getBaseUrl() + "/api/usercenter/logout";
		setRequestAddress(url);
		addParam("user_id", userId);
		addParam("login_token", loginToken);
		loadingString = GalvolinString.network_loading_loading;
		setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				if (code == 0) {
					onLogoutSuccess();
				} else {
					onLogoutFailed(code, NetworkUtil.getCommonErrorMessage(code));
				}
			}
		});
	}

	protected abstract void onLogoutSuccess();

	// int code, String message
	protected abstract void onLogoutFailed(int code, String message);
}
