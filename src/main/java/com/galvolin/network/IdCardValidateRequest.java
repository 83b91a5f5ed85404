/*
 * Submits a real-name ID card check for the given user id and login token, adding the app and
 * channel ids from the controller. Code 0 calls onIdCardValidated. Any other code calls
 * onIdCardFailed once with the common message for that code.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.GalvolinString;

/**
 * 认证用户身份请求
 * 
 */
public abstract class IdCardValidateRequest extends GalvolinRequest {

	public IdCardValidateRequest(String idCardName, String idCardCode, String userId, String loginToken) {
		super();
		setRequestAddress(NetworkUtil.getBaseUrl()
				+ "/mobile/usercenter/idcard_validate");
		addParam("app_id", GalvolinController.getInstance().getAppId());
		addParam("channel_id", GalvolinController.getInstance().getChannelId());
		addParam("user_id", userId);
		addParam("login_token", loginToken);
		addParam("idcard_name", idCardName);
		addParam("idcard_code", idCardCode);

		loadingString = GalvolinString.network_loading_login;
		this.setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				final int code = result.getCode();

				if (code == 0) {
					onIdCardValidated();
				} else {
					switch (code) {
					// This case makes the same call as the default path before returning, so -211
					// is handled like any other failure.
					case -211:
						onIdCardFailed(code, NetworkUtil.getCommonErrorMessage(code));
						return;
					default:
						break;
					}
					onIdCardFailed(code, NetworkUtil.getCommonErrorMessage(code));
				}
			}
		});
	}

	protected abstract void onIdCardValidated();

	protected abstract void onIdCardFailed(int code, String message);

}
