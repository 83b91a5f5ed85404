/*
 * Fetches events of a given type from the message server with a GET that shows no progress dialog.
 * The user's id and token are added only for type 10 and only when a user is logged in, so other
 * types send just the platform id and type. As in BadgeRequest, only result code 6 whose nested
 * JSON string has inner code 0 reaches onEventLoaded. Anything else reaches onEventFailed.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取事件
 */
public abstract class EventRequest extends GalvolinRequest {

    public EventRequest(int type) {
        super();
        progressDialogEnabled = false;
        setRequestMethod("GET");
        setRequestAddress(NetworkUtil.getMessageUrl() + "/message/api/get-event");
        addParam("platform_id",
                GalvolinController.getInstance().getPlatformId());
        // The int type is sent as text, for example 10 becomes "10".
        addParam("type", "" + type);

        if (type == 10 && GalvolinController.getInstance().getUserSession().getActiveUser() != null) {
            addParam("user_id", GalvolinController.getInstance()
                    .getUserSession().getActiveUser().getUserId());
            addParam("token", GalvolinController.getInstance()
                    .getUserSession().getActiveUser().getToken());
        }

        this.setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                final int code = result.getCode();
                try {
                    // A null data object makes getString throw. Like a JSON error, it is logged
                    // and ends in onEventFailed.
                    JSONObject data = result.getData();
                    if (code == 6) {
                        String resp = data.getString("data");
                        JSONObject respJsonObject = new JSONObject(resp);
                        int respCode = respJsonObject.getInt("code");

                        if (respCode == 0) {
                            onEventLoaded(respJsonObject);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    Debug.w(e);
                } catch (Exception e) {
                    Debug.w(e);
                }
                // Failure keeps the outer result code but always uses the common message for -10.
                onEventFailed(code, NetworkUtil.getCommonErrorMessage(-10));
            }
        });
    }

    /**
     * Sets processing without showing a dialog, because the constructor switched
     * progressDialogEnabled off.
     */
    @Override
    protected void onStart() {
        processing = true;
        if (progressDialogEnabled)
            GalvolinController.getInstance().showProgressDialog(
                    loadingString);
    }

    protected abstract void onEventLoaded(JSONObject json);

    protected abstract void onEventFailed(int code, String message);

}
