// Stand-in for the AIHelp customer-service chat SDK (com.ljoy.chatbot.sdk), which no package
// registry here serves. It opens no chat: it keeps and logs each request, so a run shows what the
// game asked for.
package com.ljoy.chatbot.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ELvaChatServiceSdk {

    /** Every showElva call, in order: appKey, chatbotId, userName, userId, customData. */
    public static final List<Object[]> shown = new ArrayList<Object[]>();

    public static void showElva(String appKey, String chatbotId, String userName, String userId,
                                HashMap<String, Object> customData) {
        shown.add(new Object[]{appKey, chatbotId, userName, userId, customData});
        Log.i("ELvaChatServiceSdk", "showElva " + appKey + ", " + chatbotId + ", " + userName + ", "
                + userId + ", " + customData);
    }
}
