/*
 * Resets a password with a mobile number, identity code and new password. Unlike the register
 * requests, onSuccess gets the mobile and password read back from the reply data, not the caller's
 * arguments.
 */
package com.galvolin.network;

import com.galvolin.utils.Debug;
import com.galvolin.utils.GalvolinString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过手机重置密码 api/usercenter/pwd_reset_mobile
 * 
 * @param mobile
 *            手机号码
 * @param identity
 *            验证码
 * @param newPassword
 *            新密码
 **/
public abstract class ResetPasswordMobileRequest extends GalvolinRequest {
	public ResetPasswordMobileRequest(final String mobile,
			final String identity, final String newPassword) {
		setRequestAddress(NetworkUtil.getBaseUrl()+"/api/usercenter/pwd_reset_mobile");
		addParam("mobile", mobile);
		addParam("identity", identity);
		addParam("new_password", newPassword);
		loadingString = GalvolinString.network_loading_login;
		setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				JSONObject jsonObject = result.getData();
				// Only a JSONException is caught here. If the data object is null, the exception
				// leaves onResponse and the client just logs it, so neither callback runs.
				if (code == 0) {
					try {
						String mobile = jsonObject.getString("mobile");
						String password = jsonObject.getString("password");
						onSuccess(mobile, password);
					} catch (JSONException e) {
						Debug.w(e);
						onFailure(code, NetworkUtil.getCommonErrorMessage(-10));
					}
				} else {
					onFailure(code, NetworkUtil.getCommonErrorMessage(code));
				}
			}

		});
	}

	protected abstract void onSuccess(String mobile, String password);

	protected abstract void onFailure(int code, String message);
}
