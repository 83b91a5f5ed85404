/*
 * Static entry points the game calls at each activity lifecycle step and at analytics, account and
 * exit moments. Startup in rg_onCreate hands platform setup to
 * WorldBattleApplication.platformInit, starts UMeng and asks StatisticsHelper to fetch the Google
 * AID. The other lifecycle methods pass their arguments straight to GalvolinPlatform, and resume
 * and pause are also reported to UMeng. Each event method builds a fresh HashMap of string keys
 * and sends it under a fixed event name through UMengHelper.do_umentMobEvent. Account and exit
 * calls delegate to WorldBattleApplication, whose handlers report results back to the game later.
 */
package com.velvatro.sdkManager;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.MelraTix.MelraTixHelper;
import com.velvatro.helper.StatisticsHelper;
import com.velvatro.helper.UMengHelper;
import com.galvolin.engine.GalvolinPlatform;

import java.util.HashMap;

/**
 * Static facade the activity calls for each lifecycle step, forwarding to GalvolinPlatform and
 * the UMeng helper.
 */
public class RGSDKManager {
    /**
     * Created lazily by getInstance; every method is static, so the instance holds no state of its
     * own.
     */
    private static RGSDKManager _instance = null;

    public static final String Tag = "RGSDKManager";

    public static RGSDKManager getInstance() {
        if (_instance == null) {
            _instance = new RGSDKManager();
        }
        return _instance;
    }

    // ------------------------生命周期处理------------------------
    public static void rg_onCreate(Bundle savedInstanceState) {
        // SDK应用启动
        WorldBattleApplication.platformInit(MelraTixHelper.getContext());
        UMengHelper.do_umengInit();
        StatisticsHelper.getInstance().fetchGoogleAID(MelraTixHelper.getContext());
    }

    public static void rg_onResume() {
        GalvolinPlatform.onActivityResume();
        // Besides rg_onCreate, resume and pause are the only steps that also call UMeng; start,
        // stop and restart reach only GalvolinPlatform.
        UMengHelper.do_umengOnResume();
    }

    public static void rg_onPause() {
        GalvolinPlatform.onActivityPause();
        UMengHelper.do_umengOnPause();
    }

    public static void rg_onStart() {
        Log.d(Tag, "GalvolinPlatform.onActivityStart()");
        GalvolinPlatform.onActivityStart();
    }

    public static void rg_onStop() {
        Log.d(Tag, "GalvolinPlatform.onActivityStop()");
        GalvolinPlatform.onActivityStop();
    }

    public static void rg_onDestroy() {
        Log.d(Tag, "GalvolinPlatform.release()");
        // Platform resources are released first, then System.exit(1) ends the whole process with
        // status 1, so no code after this call in the activity's onDestroy runs.
        GalvolinPlatform.release();
        System.exit(1);
    }

    public static void rg_onRestart() {
        Log.d(Tag, "GalvolinPlatform.onActivityRestart()");
        GalvolinPlatform.onActivityRestart();
    }

    public static void rg_onNewIntent(Intent intent) {
        GalvolinPlatform.onActivityNewIntent(intent);
    }

    public static void rg_onConfigurationChanged(Configuration newConfig) {
        GalvolinPlatform.onActivityConfigurationChanged(newConfig);
    }

    public static void rg_onActivityResult(int requestCode, int resultCode, Intent data) {
        GalvolinPlatform.onActivityResult(requestCode, resultCode, data);
    }

    public static void rg_onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        GalvolinPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // ------------------------生命周期处理------------------------

    // ------------------------游戏数据接入-----------------------
    // 游戏角色进度数据
    public static void rg_postSimpleEvent(String event) {
        // Sends the caller's event name with an empty parameter map, so the event is counted but
        // carries no attributes.
        UMengHelper.do_umentMobEvent(event, new HashMap<String, Object>());
    }

    // 游戏角色升级数据
    public static void rg_postLVEvent(int level) {
        HashMap<String, Object> params = new HashMap<>();
        // The int is boxed to an Integer, so level 12 is sent as {"level": 12} under the fixed
        // name rglevelup.
        params.put("level", level);
        UMengHelper.do_umentMobEvent("rglevelup", params);
    }

    public static void rg_modEvent_Purchase(String price, String type, String currency, String quantity, String gameOrderId, String userMap) {
        Log.d(Tag, "rg_modEvent_Purchase");
        HashMap<String, Object> param = new HashMap<>();
        param.put("type", type);
        param.put("quantity", quantity);
        param.put("price", price);
        param.put("gameorderid", gameOrderId);
        param.put("currency", currency);
        // Values go out as the caller's strings without parsing; for example, price "6" and
        // currency "CNY" are sent as-is under the event name purchase.
        UMengHelper.do_umentMobEvent("purchase", param);
    }

    public static void rg_modEvent_payOver30rmb(String payprice, String exchange, String currency, String quantity, String orderid, String paymentenv) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("payprice", payprice);
        param.put("exchange", exchange);
        param.put("currency", currency);
        param.put("quantity", quantity);
        param.put("orderid", orderid);
        param.put("paymentenv", paymentenv);
        UMengHelper.do_umentMobEvent("rgevent_pay_over30rmb", param);
    }

    public static void rg_modEvent_WatchAd(String admobType) {
        Log.d(Tag, "rg_modEvent_WatchAd");
        HashMap<String, Object> params = new HashMap<>();
        params.put("admobType", admobType);
        UMengHelper.do_umentMobEvent("rgwatchad", params);
    }

    public static void rg_modEvent_WechatShare() {
        Log.d(Tag, "rg_modEvent_WechatShare");
        HashMap<String, Object> params = new HashMap<>();
        params.put("shareType", "wechat");
        UMengHelper.do_umentMobEvent("rgwechatshare", params);
    }

    // 广告加载完毕事件
    public static void rg_modEvent_loadingFinish(String _adPlatform) {
        Log.d(Tag, "rg_modEvent_loadingFinish");
        HashMap<String, Object> params = new HashMap<>();
        params.put("AdPlatform", _adPlatform);
        UMengHelper.do_umentMobEvent("rgwatchad_loadingFinish", params);
    }

    // 广告展示事件
    public static void rg_modEvent_ToSeeAd(String _adPlatform) {
        Log.d(Tag, "rg_modEvent_ToSeeAd");
        HashMap<String, Object> params = new HashMap<>();
        params.put("AdPlatform", _adPlatform);
        UMengHelper.do_umentMobEvent("rgwatchad_needToSee", params);
    }

    // 广告观看完毕事件
    public static void rg_modEvent_WatchAdFinish(Integer _ret, String _adPlatform) {
        Log.d(Tag, "rg_modEvent_WatchAdFinish");
        HashMap<String, Object> params = new HashMap<>();
        params.put("AdPlatform", _adPlatform);
        // _ret must not be null, since toString is called on it; a result of 1 is sent as the
        // string "1" next to the ad platform name.
        params.put("ret", _ret.toString());
        UMengHelper.do_umentMobEvent("rgwatchad_watchFinish", params);
    }

    // ------------------------游戏数据接入-----------------------

    public static void rg_onRegisterFinish(String galvolinUid) {
        // Passes the platform uid as the UMeng profile sign-in id.
        UMengHelper.do_umengProfileSignIn(galvolinUid);
    }

    // ------------------------账户处理------------------------
    public static void rg_userLogout() {
        // The logout result arrives later through WorldBattleApplication's UserLogoutHandler, not
        // through a return value.
        WorldBattleApplication.userLogout();
    }

    public static void rg_updateGameInfo(String type, String userId, String nickname, String serverId, int userLevel, String roleCreateAt, int vipLevel, String serverName) {
        WorldBattleApplication.updateGameInfo(type, userId, nickname, serverId, userLevel, roleCreateAt, vipLevel, serverName);
    }

    public static boolean rg_gameOver() {
        WorldBattleApplication.gameExit();
        // Returns true as soon as the exit request is sent; whether the process actually ends is
        // decided later in gameExit's ExitHandler, where cancel only shows a toast.
        return true;
    }

    public static boolean rg_needCheckIsTaskRoot() {
        // Constant false, so callers never get a task-root check from this class.
        return false;
    }
}
