/*
 * Looks up IP location data with a GET to a fixed external address. It extends NetworkRequest
 * rather than GalvolinRequest and overrides connect to hand itself to a client from
 * NetworkClientFactory. Result code 6, whose nested data string parses to JSON holding a non-empty
 * string value, leads to onIpInfoLoaded. Every other case, including parse errors, leads to
 * onIpInfoFailed.
 */
package com.galvolin.network;

import com.galvolin.utils.Debug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取IP归属地
 */
public abstract class IpInfoRequest extends NetworkRequest {
	
    public IpInfoRequest() {
        super();
        setRequestMethod("GET");
        setRequestAddress("http://ip.360.cn/IPShare/info");

        this.setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                final int code = result.getCode();
                try {
                    JSONObject data = result.getData();
                    if (code == 6) {
                        String resp = data.getString("data");
                        JSONObject respJsonObject = new JSONObject(resp);
                        String msg = respJsonObject.getString("");
                        if (!msg.isEmpty()) {
                            // The outer data object is passed on, not the parsed respJsonObject.
                            onIpInfoLoaded(data);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    Debug.w(e);
                } catch (Exception e) {
                    Debug.w(e);
                }
                onIpInfoFailed(code, NetworkUtil.getCommonErrorMessage(-10));
            }
        });
    }

    @Override
    public void connect() {
        // Each connect builds a new client and passes this request to its execute.
        NetworkClientFactory.createClient().execute(this);
    }

    protected abstract void onIpInfoLoaded(JSONObject json);

    protected abstract void onIpInfoFailed(int code, String message);
}
