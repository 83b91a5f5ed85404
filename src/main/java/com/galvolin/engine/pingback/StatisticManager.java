package com.galvolin.engine.pingback;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.network.CustomAddressRequest;
import com.galvolin.network.NetworkUtil;
import com.galvolin.utils.Debug;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends statistics to the platform server at NetworkUtil.getBaseUrl() + "/api/pingback/event"
 * (POST, the common request params plus "event", the event's own params and, when someone is
 * signed in and the params give none, "user_id"). The answer is only logged.
 */
public class StatisticManager {

    /**
     * Sends one event; showProgress shows the loading dialog while it is sent. Throws when the
     * controller does not exist yet, so a caller can keep the data for later.
     */
    public void sendEvent(final String event, Map<String, String> params, boolean showProgress) {
        // The callbacks only log, so a failed send is not retried.
        CustomAddressRequest request = new CustomAddressRequest(NetworkUtil.getBaseUrl() + "/api/pingback/event") {

            @Override
            protected void onSuccess(String data) {
                Debug.d("StatisticManager", "sent " + event);
            }

            @Override
            protected void onFailure(int code, String message) {
                Debug.w("StatisticManager", "send " + event + " failed : " + code + " " + message);
            }
        };
        request.addParam("event", event);
        User user = GalvolinController.getInstance().getUserSession().getActiveUser();
        if (user != null) {
            request.addParam("user_id", user.getUserId());
        }
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                request.addParam(entry.getKey(), entry.getValue());
            }
        }
        request.enableProgressDialog(showProgress);
        request.connect();
    }

    /**
     * The app action pingback (2 is the open action); runData may be null.
     */
    public void sendPingback(int action, Map<String, String> runData) {
        // A new map, so the caller's runData is left unchanged.
        Map<String, String> params = new HashMap<String, String>();
        if (runData != null) {
            params.putAll(runData);
        }
        // Put after runData is copied, so it replaces any "action" key in runData.
        params.put("action", String.valueOf(action));
        // Sent without the progress dialog.
        sendEvent("pingback", params, false);
    }

    /**
     * A game action (sendActionInfo): its id and type with the given params.
     */
    public void reportAction(String eventDetailId, String eventType, Map<String, String> params) {
        Map<String, String> data = new HashMap<String, String>();
        if (params != null) {
            data.putAll(params);
        }
        // Put last, so these replace same-named keys in params.
        data.put("event_detail_id", eventDetailId);
        data.put("event_type", eventType);
        sendEvent("action", data, false);
    }

    /**
     * A tracked event of a category, such as the "lifecycle" events of StatService.
     */
    public void trackEvent(String category, String type, Map<String, String> params) {
        Map<String, String> data = new HashMap<String, String>();
        if (params != null) {
            data.putAll(params);
        }
        // type replaces any "type" key in params, and the category becomes the event name.
        data.put("type", type);
        sendEvent(category, data, false);
    }
}
