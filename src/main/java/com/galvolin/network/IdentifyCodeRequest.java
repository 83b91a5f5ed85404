/*
 * Requests a verification code for the given mobile number. Code 0 calls onIdentifyCodeSent, and
 * any other code calls onIdentifyFailed with the common message for that code and logs an
 * ApiError.
 */
package com.galvolin.network;

import com.galvolin.error.ApiError;
import com.galvolin.utils.Debug;
import com.galvolin.utils.GalvolinString;

/**
 * 获取手机验证码请求
 * 
 */
public abstract class IdentifyCodeRequest extends GalvolinRequest {

	
	public IdentifyCodeRequest(String mobile) {
		super();
		setRequestAddress(NetworkUtil.getBaseUrl() + "/api/usercenter/get_identify_code");
		addParam("mobile", mobile);
		loadingString = GalvolinString.network_loading_identify;
		this.setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				final int code = result.getCode();

				if (code == 0) {
					onIdentifyCodeSent();
				} else {
					onIdentifyFailed(code, NetworkUtil.getCommonErrorMessage(code));
					Debug.e(new ApiError("", code));
				}
			}
		});
	}

	protected abstract void onIdentifyFailed(int code, String msg);

	protected abstract void onIdentifyCodeSent();
}
