// Stand-in for the UMeng analytics SDK's MobclickAgent, which no package registry here serves.
// It sends nothing: it keeps and logs each page resume/pause and each event it was given.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    /** Every call in order: "onResume", "onPause", "event:" + the event id or "signIn:" + the uid. */
    public static final List<String> calls = new ArrayList<String>();
    /** The attributes of each event, in the order the events came. */
    public static final List<Map<String, Object>> eventParams = new ArrayList<Map<String, Object>>();

    public static void onResume(Context context) {
        calls.add("onResume");
        Log.i("MobclickAgent", "onResume");
    }

    public static void onPause(Context context) {
        calls.add("onPause");
        Log.i("MobclickAgent", "onPause");
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        calls.add("event:" + eventId);
        eventParams.add(map == null ? null : new HashMap<String, Object>(map));
        Log.i("MobclickAgent", "onEventObject " + eventId + " " + map);
    }

    public static void onProfileSignIn(String uid) {
        calls.add("signIn:" + uid);
        Log.i("MobclickAgent", "onProfileSignIn " + uid);
    }
}
