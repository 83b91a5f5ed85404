/*
 * Asks the pay/select endpoint about an order, sending the app, channel, user and order ids, and
 * hands back the raw reply text. Success requires code 6, which means the client kept the body as
 * plain text under "data" instead of parsing a code/data envelope.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;
import com.galvolin.utils.GalvolinString;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SelectPayRequest extends GalvolinRequest {

	public SelectPayRequest(String user_id, String order_id) {
		setRequestAddress(NetworkUtil.getBaseUrl()+"/mobile/pay/select");
		addParam("app_id", GalvolinController.getInstance().getAppId());
		addParam("channel_id", GalvolinController.getInstance()
				.getChannelId());
		addParam("user_id", user_id);
		addParam("sevenga_order_id", order_id);
		loadingString = GalvolinString.network_loading_login;
		setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				JSONObject jsonObject = result.getData();
				// A JSON envelope reply, whatever its code, is treated as a failure and gets that
				// code's common message.
				if (code == 6) {
					try {
						String dataString = jsonObject.getString("data");
						onSuccess(dataString);
						return;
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

	protected abstract void onSuccess(String url);

	protected abstract void onFailure(int code, String message);
}
