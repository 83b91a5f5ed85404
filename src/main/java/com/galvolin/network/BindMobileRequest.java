/*
 * Sends the user id, login token, mobile, identity and password to the bind_mobile endpoint and
 * turns the reply code into one of two callbacks that subclasses supply.
 */
package com.galvolin.network;

/**
 * 绑定手机
 * 
 * @param user_id
 *            绑定手机的userid
 * @param login_token
 *            登录的login_token
 * @param mobile
 *            要绑定的手机
 * @param identity
 *            要绑定手机的验证码
 * @param password
 *            密码
 * 
 * */
public abstract class BindMobileRequest extends GalvolinRequest {

	public BindMobileRequest(String user_id, String login_token,
			String mobile, String identity, String password) {
		setRequestAddress(NetworkUtil.getBaseUrl()+"/api/usercenter/bind_mobile");
		addParam("user_id",user_id);
		addParam("login_token",login_token);
		addParam("mobile",mobile);
		addParam("identity",identity);
		addParam("password",password);
		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				// Only code 0 counts as success, and no field of the reply data is read, so the
				// success callback carries no values; any other code gets its common message.
				if (code == 0) {
					onSuccess();
				} else {
					onFailure(code, NetworkUtil.getCommonErrorMessage(code));
				}
			}
		});
	}

	protected abstract void onSuccess();

	protected abstract void onFailure(int code, String message);
}
