/*
 * Queries the anti-addiction status of the current user. The constructor targets the query
 * endpoint, adds the app and channel ids, adds the active user's id and token, and installs a
 * handler that maps the result code to one of three subclass callbacks.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.GalvolinString;

/**
 * 实名认证防沉迷查询接口
 * 
 */
public abstract class AntiAddictionRequest extends GalvolinRequest {

	public AntiAddictionRequest() {
		super();
		setRequestAddress(NetworkUtil.getBaseUrl()
				+ "/mobile/usercenter/antiaddiction_query");
		addParam("app_id", GalvolinController.getInstance().getAppId());
		addParam("channel_id", GalvolinController.getInstance().getChannelId());

		// With no active user, the request carries only app_id and channel_id, and user_id and
		// login_token are not added at all.
		if (GalvolinController.getInstance().getUserSession().getActiveUser() != null) {
			addParam("user_id", GalvolinController.getInstance()
					.getUserSession().getActiveUser().getUserId());
			addParam("login_token", GalvolinController.getInstance()
					.getUserSession().getActiveUser().getToken());
		}

		loadingString = GalvolinString.network_loading_login;
		this.setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				final int code = result.getCode();

				if (code == 0) {
					onQuerySuccess();
				} else {
					// Code -213 goes to onMinorRestricted and returns early, and any other nonzero
					// code falls through the switch to onQueryFailed, so each response triggers
					// one callback.
					switch (code) {
					case -213:
						onMinorRestricted(code,
								NetworkUtil.getCommonErrorMessage(code));
						return;

					default:
						break;
					}
					onQueryFailed(code, NetworkUtil.getCommonErrorMessage(code));
				}
			}
		});
	}

	protected abstract void onQuerySuccess();

	protected abstract void onQueryFailed(int code, String messge);

	protected abstract void onMinorRestricted(int code, String messge);

}
