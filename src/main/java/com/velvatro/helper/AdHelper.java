/*
 * Shows a rewarded video for a named ad platform and reports each stage to RGSDKManager: the show
 * request, load finish, close with or without reward, and a reward event. The game's callback gets
 * "success" only when the ad closed rewarded, otherwise "failed", together with the platform name.
 */
package com.velvatro.helper;

import com.MelraTix.MelraTixHelper;
import com.RGInerface.RGInterface;
import com.galvolin.utils.Debug;
import com.velvatro.sdkManager.RGSDKManager;

import adsdk.RewardedVideoSdk;

//激励视频广告
public class AdHelper {
    private static AdHelper instance;

    /**
     * Lazy singleton; synchronized so that two threads cannot create two instances.
     */
    public static synchronized AdHelper getInstance() {
        if (instance == null) {
            instance = new AdHelper();
        }
        return instance;
    }

    //播放广告；回调参数: "success"（看完，可发奖励）或 "failed"，然后是广告平台
    public void rg_doWatchAdMob(final String adPlatform, final RGInterface.CallBackFunction callback) {
        Debug.i("AdHelper", "rg_doWatchAdMob " + adPlatform);
        RGSDKManager.rg_modEvent_ToSeeAd(adPlatform);
        RewardedVideoSdk.show(MelraTixHelper.getCurrentActivity(), adPlatform, new RewardedVideoSdk.Listener() {
            @Override
            public void onLoaded() {
                RGSDKManager.rg_modEvent_loadingFinish(adPlatform);
            }

            @Override
            public void onClosed(boolean rewarded) {
                // ret 0: watched to the end, 1: closed before the reward
                RGSDKManager.rg_modEvent_WatchAdFinish(rewarded ? 0 : 1, adPlatform);
                // Only a rewarded close counts as a watched ad. A failure goes to onFailed and
                // sends no finish event.
                if (rewarded) {
                    RGSDKManager.rg_modEvent_WatchAd(adPlatform);
                }
                callback.callBackFunc(rewarded ? "success" : "failed", adPlatform);
            }

            @Override
            public void onFailed(String reason) {
                Debug.w("AdHelper", "ad " + adPlatform + " failed: " + reason);
                callback.callBackFunc("failed", adPlatform);
            }
        });
    }
}
