/*
 * Checks with the server whether an account name or mobile number is already registered. A value
 * is added only when it is non-null and passes the inherited validity check, with the other field
 * sent as "0". Code 0 calls onUserNotExists with the original inputs and -107 calls onUserExists.
 * Other codes call onUserCheckFailed with a per-code message.
 */
package com.galvolin.network;

import com.galvolin.utils.GalvolinString;

/**
 * 检查用户是否存在
 * 
 */
public abstract class ExistsUserRequest extends GalvolinRequest {

	public ExistsUserRequest(final String username, final String mobile) {
		super();
		setRequestAddress(NetworkUtil.getBaseUrl() + "/api/usercenter/exists_user");

		if (username != null && isValidAccount(username)) {
			addParam("username", username);
			addParam("mobile", "0");
		}
		// When both values are valid, both pairs of addParam calls run, with the mobile pair
		// second.
		if (mobile != null && isValidMobile(mobile)) {
			addParam("username", "0");
			addParam("mobile", mobile);
		}

		this.setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				final int code = result.getCode();

				if (code == 0) {
					onUserNotExists(username, mobile);
				} else if (code == -107) {
					onUserExists();
				} else {
					// The initial username value never survives, because the switch has a default
					// branch that always reassigns it.
					String errorMessage = username;
					switch (code) {
					case -100:
						errorMessage = GalvolinString.username_format_incorrect;
						break;
					case -121:
						errorMessage = GalvolinString.network_mobile_invalid;
						break;
					default:
						errorMessage = NetworkUtil.getCommonErrorMessage(code);
						break;
					}
					onUserCheckFailed(code, errorMessage);
				}
			}
		});
	}

	protected abstract void onUserCheckFailed(int code, String msg);

	protected abstract void onUserNotExists(String username, String mobile);

	protected abstract void onUserExists();
}
