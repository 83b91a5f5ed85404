/*
 * Posts an event id and the platform id to the message service, adding the active user's id and
 * token only when a user is signed in. The reply must come back as raw text (code 6) that itself
 * parses as JSON with a code of 0; that inner object is what goes to onSuccess.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReportEventRequest extends GalvolinRequest {
	public ReportEventRequest(int event_id) {
		progressDialogEnabled = false;
		setRequestMethod("POST");
		setRequestAddress(NetworkUtil.getMessageUrl()+"/message/api/report-event");
		addParam("platform_id", GalvolinController.getInstance()
				.getPlatformId());
		addParam("event_id", event_id+"");
		if(GalvolinController.getInstance().getUserSession().getActiveUser()!=null){
			addParam("user_id",GalvolinController.getInstance()
					.getUserSession().getActiveUser().getUserId());
			addParam("token",GalvolinController.getInstance()
					.getUserSession().getActiveUser().getToken());
		}
		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				try {
					JSONObject jsonObject = result.getData();
					// Every other path, including a parse error or a non-zero inner code, falls
					// through to onFailure with the outer code and the -10 message.
					if (code == 6) {
						String dataString = jsonObject.getString("data");
						jsonObject = new JSONObject(dataString);
						int respCode = jsonObject.getInt("code");
						if (respCode == 0) {
							onSuccess(jsonObject);
							return;
						}
					} 
				} catch (JSONException e) {
					Debug.w(e);
				}catch(Exception e){
					Debug.w(e);
				}
				onFailure(code, NetworkUtil.getCommonErrorMessage(-10));
			}
		});
	}

	protected abstract void onSuccess(JSONObject json);

	protected abstract void onFailure(int code, String message);

	/**
	 * The constructor turns the dialog off, so this only marks the request as processing unless
	 * progressDialogEnabled is set again later.
	 */
	@Override
	protected void onStart() {
		processing = true;
		if (progressDialogEnabled) {
			GalvolinController.getInstance().showProgressDialog(loadingString);
		}
	}
}
