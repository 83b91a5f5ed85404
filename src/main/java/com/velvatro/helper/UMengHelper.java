/*
 * Static wrappers over UMeng analytics, each using the application context from MelraTixHelper.
 * Init tags the data with the channel id, and the resume/pause pair lets the SDK time sessions.
 * Events and the profile sign-in go straight through.
 */
package com.velvatro.helper;

import com.MelraTix.MelraTixHelper;
import com.galvolin.utils.Debug;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

//友盟统计
public class UMengHelper {
    private static final String TAG = "UMengHelper";

    public static void do_umengInit() {
        Debug.i(TAG, "do_umengInit channel=" + ChannelHelper.CHANNEL_ID);
        // appkey null: the SDK takes UMENG_APPKEY from the manifest
        UMConfigure.init(MelraTixHelper.getContext(), null, ChannelHelper.CHANNEL_ID, UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    public static void do_umengOnResume() {
        MobclickAgent.onResume(MelraTixHelper.getContext());
    }

    public static void do_umengOnPause() {
        MobclickAgent.onPause(MelraTixHelper.getContext());
    }

    /**
     * params is handed to UMeng as given. The log line prints the map's toString so a maintainer
     * can see each event.
     */
    public static void do_umentMobEvent(String eventId, Map<String, Object> params) {
        Debug.i(TAG, "event " + eventId + " " + params);
        MobclickAgent.onEventObject(MelraTixHelper.getContext(), eventId, params);
    }

    public static void do_umengProfileSignIn(String uid) {
        MobclickAgent.onProfileSignIn(uid);
    }
}
