/*
 * Logs in through a third-party account by sending the platform name, its access token and
 * optional extra data, then turns the reply into a login callback. A reply with code 0 must carry
 * user id, display name and login token; tp_name and tp_uid in extra_data are optional. Every
 * failure reaches onLoginFailed with a message only, not the code.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;
import com.galvolin.utils.GalvolinString;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TPLoginRequest extends GalvolinRequest {

    public TPLoginRequest(String tpName, String accessToken,
            Map<String, String> extraData) {
        String url = NetworkUtil.getBaseUrl() + "/api/usercenter/logintp";
        setRequestAddress(url);
        addParam("tp_name", tpName);
        addParam("app_id", GalvolinController.getInstance().getAppId());
        addParam("lang", GalvolinController.getInstance().getAppLanguage());
        addParam("access_token", accessToken);
        // Null extra data leaves the field out rather than sending an empty object.
        if (extraData != null) {
            addParam("extra_data", new JSONObject(extraData).toString());
        }
        addParam("channel_id", GalvolinController.getInstance().getChannelId());
        loadingString = GalvolinString.network_loading_login;
        setResponse(new Response() {

            @Override
            public void onResponse(Result result) {
                int code = result.getCode();
                // data is read before the code check but is used only on success.
                JSONObject data = result.getData();
                if (code == 0) {
                    try {
                        String userId = data.getString("user_id");
                        String displayName = data.getString("display_name");
                        String token = data.getString("login_token");
                        JSONObject extraData = data.optJSONObject("extra_data");
                        String tpName = null;
                        String tpUid = null;
                        if (extraData != null) {
                            // optString with a null fallback keeps absent fields as null, so
                            // onLoginSuccess may receive a null tpName or tpUid.
                            tpName = extraData.optString("tp_name", null);
                            tpUid = extraData.optString("tp_uid", null);
                        }
                        onLoginSuccess(userId, displayName, token, tpName,
                                tpUid);
                    } catch (JSONException e) {
                        // A missing required field is reported with the generic handling-error
                        // text of code -10.
                        Debug.w(e);
                        onLoginFailed(NetworkUtil.getCommonErrorMessage(-10));
                    }

                } else {
                    onLoginFailed(NetworkUtil.getCommonErrorMessage(code));
                }
            }
        });
    }

    protected abstract void onLoginSuccess(String userId, String nickname,
            String token, String tpName, String tpUid);

    protected abstract void onLoginFailed(String message);
}
