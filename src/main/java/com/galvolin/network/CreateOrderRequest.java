/*
 * Builds the create-order request from the active user and a PaymentRequest, then routes the
 * server reply. The reply leads to one of two subclass callbacks or to a hand-off to a separate
 * payment activity. All parameters are added in the constructor, before GalvolinRequest encodes
 * them when the request starts. On success, the reply's extra_data carries a Base64-encoded JSON
 * string whose paytype field picks the route.
 */
package com.galvolin.network;

import android.util.Base64;

import com.galvolin.error.ApiError;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.manager.impl.GaveGamePaymentManagerImpl;
import com.galvolin.manager.PaymentManager.PaymentRequest;
import com.galvolin.utils.Debug;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CreateOrderRequest extends GalvolinRequest {

	protected String paymentType;
	protected PaymentRequest paymentRequest;

	/**
	 * Requires an active user session, because the user id and token are read directly from it.
	 */
	public CreateOrderRequest(String paymentType, final PaymentRequest request) {
		this.paymentType = paymentType;
		this.paymentRequest = request;
		String url = NetworkUtil.getBaseUrl() + "/api/pay/create_order";
		setRequestAddress(url);
		addParam("user_id", GalvolinController.getInstance().getUserSession().getActiveUser().getUserId());
		addParam("login_token", GalvolinController.getInstance().getUserSession().getActiveUser().getToken());
		addParam("product_id", request.getProductId());
		addParam("product_name", request.getProductName());
		addParam("product_description", request.getProductDescription());
		addParam("currency", request.getCurrency());
		addParam("amount", formatAmount(request.getAmount()));
		addParam("game_coin_amount", formatAmount(request.getGameCoinAmount()));
		addParam("count", request.getCount() + "");
		addParam("server_id", request.getServerId());
		addParam("game_user_id", request.getGameUserId());
		addParam("game_user_name", request.getGameUsername());
		try {
			// The extra map is private in PaymentRequest, so it is read by reflection. Any failure
			// is logged and the request goes on without extra_data; this includes a map that is
			// not a HashMap.
			Field f = PaymentRequest.class.getDeclaredField("extraMap");
			f.setAccessible(true);
			HashMap<String, String> extraMap = (HashMap<String, String>) f
					.get(request);
			if (extraMap != null) {
				addParam("extra_data", new JSONObject(extraMap).toString());
			}
		} catch (Exception e) {
			Debug.w("CreateOrderRequest", "Cannot get extraMap field.");
			Debug.w(e);
			Debug.e(new ApiError(e.getMessage() + ""));
		}
		if (request.getGameExtra() != null) {
			addParam("game_extra", request.getGameExtra());
		}
		addParam("payment_type", paymentType);
		addParam("server_name", request.getServerName());
		addParam("game_user_level", request.getGameUserLevel());
		setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				if (code == 0) {
					JSONObject data = result.getData();
					try {

						String orderId = data.getString("sevenga_order_id");
						JSONObject extraObject = data.optJSONObject("extra_data");

						// Only paytype "2" goes to the payment activity, and then neither callback
						// runs. Any other value counts as success, and so does a payload that is
						// not valid JSON or lacks ggtype or paytype.
						try {
							byte[] encodedPayInfo = extraObject.getString("ggtype").getBytes();
							byte[] decodedPayInfo = Base64.decode(encodedPayInfo, Base64.DEFAULT);
							String payInfoText = new String(decodedPayInfo);
							JSONObject payInfo = new JSONObject(payInfoText);
							if(!payInfo.getString("paytype").equals("2")){
								CreateOrderRequest.this.onCreateOrderSuccess(orderId, extraObject);
							} else {
								GaveGamePaymentManagerImpl manager = new GaveGamePaymentManagerImpl();
								manager.toGaveGamePaymentActivity(request, orderId);
							}
						} catch (JSONException e) {
							CreateOrderRequest.this.onCreateOrderSuccess(orderId, extraObject);
						}
					} catch (Exception e) {
						Debug.w(e);
						Debug.e(new ApiError(e.getMessage() + ""));
						onCreateOrderFailed(code, NetworkUtil.getCommonErrorMessage(-10));
					}
				} else {
					// Non-zero codes pass straight through to the callback together with their
					// mapped message.
					onCreateOrderFailed(code,
							NetworkUtil.getCommonErrorMessage(code));
					Debug.e(new ApiError("", code));
				}
			}
		});
	}

	private String formatAmount(float amount) {
		return String.format(Locale.US, "", amount);
	}

	protected abstract void onCreateOrderSuccess(String orderId, JSONObject extraObject);

	// int code, String message
	protected abstract void onCreateOrderFailed(int code, String message);

}
