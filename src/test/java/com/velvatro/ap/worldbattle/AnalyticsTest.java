package com.velvatro.ap.worldbattle;

import static org.junit.Assert.assertEquals;

import com.cocos.helper.RGAndroidCocosHelper;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adsdk.RewardedVideoSdk;

/**
 * RGSDKManager's analytics events reaching UMeng through the jobs that send them (the purchase
 * events are in BaiduChannelTest's pay test, the share event in ShareTest).
 */
public class AnalyticsTest extends AppTest {

    /**
     * Keeps only the recorded "event:" entries and strips those 6 characters, e.g.
     * "event:rgwatchad" becomes "rgwatchad".
     */
    private static List<String> events() {
        List<String> events = new ArrayList<String>();
        for (String call : MobclickAgent.calls) {
            if (call.startsWith("event:")) {
                events.add(call.substring(6));
            }
        }
        return events;
    }

    /**
     * Clears scripts, calls and params first, so each run sees only its own entries and params
     * line up with events() by index.
     */
    private static String watchAd() throws Exception {
        Cocos2dxJavascriptJavaBridge.clearScripts();
        MobclickAgent.calls.clear();
        MobclickAgent.eventParams.clear();
        RGAndroidCocosHelper.rg_seeAdVideoWithAdType("admob");
        return await(() -> Cocos2dxJavascriptJavaBridge.awaitScript("js_FreeVidewResultCallback", 50));
    }

    @Test
    public void adVideoAnswersTheGameAndReportsItsEvents() throws Exception {
        startGame();
        RewardedVideoSdk.fill = false;
        RewardedVideoSdk.reward = false;
        assertEquals("window.AppNativeJSCallback.js_FreeVidewResultCallback(\"android\" ,\"failed\",\"admob\");", watchAd());
        assertEquals(Arrays.asList("rgwatchad_needToSee"), events());

        RewardedVideoSdk.fill = true;
        RewardedVideoSdk.reward = true;
        // The flags are static and survive into later tests, so finally puts them back even when
        // the assertion fails.
        try {
            assertEquals("window.AppNativeJSCallback.js_FreeVidewResultCallback(\"android\" ,\"success\",\"admob\");", watchAd());
        } finally {
            RewardedVideoSdk.fill = false;
            RewardedVideoSdk.reward = false;
        }
        assertEquals(Arrays.asList("rgwatchad_needToSee", "rgwatchad_loadingFinish", "rgwatchad_watchFinish", "rgwatchad"), events());
        // Params here are indexed like events(), so index 2 is rgwatchad_watchFinish and index 3
        // is rgwatchad.
        assertEquals("0", MobclickAgent.eventParams.get(2).get("ret"));
        assertEquals("admob", MobclickAgent.eventParams.get(3).get("admobType"));
    }
}
