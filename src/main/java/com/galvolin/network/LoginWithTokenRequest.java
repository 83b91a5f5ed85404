/*
 * Logs in with a saved user id and login token, adding app, language and channel from the
 * controller. On code 0 it reads the user id, display name and a login token from the reply, plus
 * an optional third-party name and uid, and calls onSuccess. Any other code is mapped to a message
 * and then logged as an ApiError after the failure callback.
 */
package com.galvolin.network;

import com.galvolin.error.ApiError;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;
import com.galvolin.utils.GalvolinString;
import com.galvolin.utils.VerifyUtil;

import org.json.JSONObject;

/**
 * 使用login_token进行登录
 **/
public abstract class LoginWithTokenRequest extends GalvolinRequest {
	public LoginWithTokenRequest(String userId, String token) {
		setRequestAddress(NetworkUtil.getBaseUrl()+"/api/usercenter/login_with_token");
		addParam("user_id", userId);
		addParam("login_token", token);
		addParam("app_id", GalvolinController.getInstance().getAppId());
		addParam("lang", GalvolinController.getInstance().getAppLanguage());
		addParam("channel_id", GalvolinController.getInstance()
				.getChannelId());
		loadingString = GalvolinString.network_loading_login;
		setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				JSONObject jsonObject = result.getData();
				if (code == 0) {
					try {
						String user_id = jsonObject.getString("user_id");
						String username = jsonObject.getString("display_name");
						String token = jsonObject.getString("login_token");

						// 尝试获取第三方的id
						JSONObject extra_data = jsonObject
								.optJSONObject("extra_data");
						String tp_name = null;
						String tp_uid = null;
						// extra_data may be absent, and then both third-party values stay null.
						// Values that VerifyUtil.notEmpty rejects are also set to null, so
						// subclasses only need to test for null.
						if (extra_data != null) {
							tp_name = extra_data.optString("tp_name", null);
							tp_uid = extra_data.optString("tp_uid", null);
							if (!VerifyUtil.notEmpty(tp_name)) {
								tp_name = null;
							}
							if (!VerifyUtil.notEmpty(tp_uid)) {
								tp_uid = null;
							}
						}
						onSuccess(user_id, username, token, tp_name, tp_uid);
					} catch (Exception e) {
						Debug.w(e);
						Debug.e(new ApiError("", code));
						onFailure(code, NetworkUtil.getCommonErrorMessage(-10));
					}
				} else {
					switch (code) {
					// For example, code -104 gets the username/password error text instead of the
					// common message for that code.
					case -104:
						onFailure(code,
								GalvolinString.network_login_username_password_error);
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

	protected abstract void onSuccess(String user_id, String username,
			String login_token, String tp_name, String tp_uid);

	protected abstract void onFailure(int code, String message);
}
