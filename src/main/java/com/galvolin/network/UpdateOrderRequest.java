/*
 * Reports the final state of a payment order to the server, using FAILED, CANCEL or SUCCESS as the
 * status value. It runs without a progress dialog, so the loading text set here is not shown. Code
 * 0 in the reply triggers onUpdateOrderSuccess, and any other code triggers onUpdateOrderFailed
 * with its mapped message.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.utils.GalvolinString;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public abstract class UpdateOrderRequest extends GalvolinRequest {

	public static final int FAILED = 1;
	public static final int CANCEL = 2;
	public static final int SUCCESS = 3;

	public UpdateOrderRequest(String galvolinOrderId, int status) {
		this(galvolinOrderId, status, null);
	}

	public UpdateOrderRequest(String galvolinOrderId, int status,
			Map<String, String> extra) {
		String url = NetworkUtil.getBaseUrl() + "/api/pay/update_order";
		setRequestAddress(url);
		addParam("sevenga_order_id", galvolinOrderId);
		addParam("status", status + "");

		// Caller-supplied entries are added first, before the fixed user and app fields.
		if (extra != null) {
			for (Iterator<Entry<String, String>> iterator = extra.entrySet()
					.iterator(); iterator.hasNext();) {
				Entry<String, String> entry = iterator.next();
				addParam(entry.getKey(), entry.getValue());
			}
		}
		progressDialogEnabled = false;
		User user = GalvolinController.getInstance().getUserSession()
				.getActiveUser();
		// With no active user, the user id is sent as "-1" instead of the request failing.
		addParam("user_id", user == null ? "-1" : user.getUserId());
		addParam("app_id", GalvolinController.getInstance().getAppId());
		addParam("channel_id", GalvolinController.getInstance().getChannelId());
		addParam("udid", GalvolinController.getInstance().getSystemInfo().udid);
		loadingString = GalvolinString.network_loading_pay;
		setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				if (code == 0) {
					onUpdateOrderSuccess();
				} else {
					onUpdateOrderFailed(code,
							NetworkUtil.getCommonErrorMessage(code));
				}
			}
		});
	}

	protected abstract void onUpdateOrderSuccess();

	// int code, String message

	protected abstract void onUpdateOrderFailed(int code, String message);

}
