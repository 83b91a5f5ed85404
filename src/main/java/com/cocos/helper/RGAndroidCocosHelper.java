/*
 * Gives the game's JavaScript a set of static methods it can call. Each method forwards to a
 * platform, payment, ad, push, ping or SDK-manager helper, or reads a fact about the device from
 * Android. Most results are returned at once. The device ID and ad results are sent back later as
 * JavaScript built by RGCocosCallbackHelper, which runs it on the GL thread. Android services are
 * reached through MelraTixHelper's current activity or context, so that activity must exist before
 * these methods are called. Several getters catch exceptions and return a default value instead.
 */
package com.cocos.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.MelraTix.MelraTixHelper;
import com.RGInerface.RGInterface;
import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.velvatro.helper.AdHelper;
import com.velvatro.helper.ChannelHelper;
import com.velvatro.helper.PayHelper;
import com.velvatro.helper.PingHelper;
import com.velvatro.helper.PlatformHelper;
import com.velvatro.helper.PushHelper;
import com.velvatro.helper.StatisticsHelper;
import com.velvatro.sdkManager.RGSDKManager;
import com.util.GetDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

//开放接口类
public class RGAndroidCocosHelper {
    private static final String TAG = RGAndroidCocosHelper.class.getName();

    /**
     * This platform tag is the first argument of the ad-result script and matches the "android"
     * tag that RGCocosCallbackHelper sends.
     */
    private static final String curtPlatForm = "android";
    /**
     * GetDeepLinkData returns this value unchanged. It starts empty and is public so that other
     * code can store a link here before the game asks for it.
     */
    public static String DeepLink = "";

    //获取设备ID
    public static void GetDeviceID() {
        // A stored ID is used when there is one. A blank or whitespace-only stored value falls
        // back to a newly obtained GetDevice.getDeviceId.
        String savedDeviceId = GetDevice.readDeviceID(MelraTixHelper.getContext());
        String deviceId = "";

        if (savedDeviceId.trim().isEmpty()) {
            deviceId = GetDevice.getDeviceId(MelraTixHelper.getContext());
        } else {
            deviceId = savedDeviceId;
        }
        // The ID is not returned. It reaches the game asynchronously as a js_rgGetDeviceId call
        // run on the GL thread.
        RGCocosCallbackHelper.getDeviceIdCallback(deviceId);

        Log.d("GetDeviceID", deviceId);
    }

    //平台账号登陆
    public static void PFLogin(String loginType) {
        PlatformHelper.getInstance().LoginPF(loginType);
    }

    //是否需要游客登陆
    public static boolean needGuestLogin() {
        return PlatformHelper.getInstance().needGuestLogin();
    }

    //是否是游客
    public static boolean IsGuestUser() {
        return PlatformHelper.getInstance().isGuestUser();
    }

    //弹出广告
    public static void rg_seeAdVideoWithAdType(final String vAdPlatform) {
        // The ad helper is started on the UI thread. Its callback then passes the result to the GL
        // thread through callCocosCreatorFunc.
        MelraTixHelper.getCurrentActivity().runOnUiThread(new Runnable() {
            public void run() {
                RGInterface.CallBackFunction cb = new RGInterface.CallBackFunction() {
                    @Override
                    public void callBackFunc(Object... params) {
                        // Builds js_FreeVidewResultCallback("android" ,...) with each param's
                        // toString() in double quotes. For example, params 1 and "ok" give
                        // ("android" ,"1","ok"), and no params give just ("android" ).
                        String script = "window.AppNativeJSCallback.js_FreeVidewResultCallback" + "(\"" + curtPlatForm + "\" ";
                        for (Object param : params) {
                            script += ",\"" + param.toString() + "\"";
                        }
                        script += ");";
                        Log.d(TAG, "script: " + script);
                        RGCocosCallbackHelper.callCocosCreatorFunc(script);
                    }
                };
                AdHelper.getInstance().rg_doWatchAdMob(vAdPlatform, cb);
            }
        });
    }

    //OnShow有效
    public static void ActiveOnShow() {
        // Until this runs, OnShowCallback drops every foreground event, so the game calls it to
        // start receiving them.
        MelraTixHelper.onShowActive = true;
    }

    //OnHide有效
    public static void ActiveOnHide() {
        // The matching switch for background events: OnHideCallback returns early until this sets
        // the flag.
        MelraTixHelper.onHideActive = true;
    }

    /**
     * 获取当前应用的版本名称
     */
    public static String GetVersionName() {
        // The empty string is returned when the package manager throws NameNotFoundException for
        // this app's own package name.
        String versionName = "";
        try {
            PackageManager manager = MelraTixHelper.getContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(MelraTixHelper.getContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    //获得渠道ID
    public static String GetChannelId() {
        // This default is kept only if reading ChannelHelper.CHANNEL_ID throws an Exception.
        // Otherwise the field's value replaces it, whatever that value is.
        String channelId = "app_android";
        try {
            channelId = ChannelHelper.CHANNEL_ID;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelId;
    }

    //获取平台服务器标记
    public static String GetPlatformSID() {
        // This default is returned only when the platform helper throws. Otherwise its server flag
        // is returned as given.
        String platformSid = "appandroid";
        try {
            platformSid = PlatformHelper.getInstance().getServerFlag();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return platformSid;
    }

    //发起支付
    public static void Pay(String itemId, String orderId, String itemName, int count, String userId, String extInfo) {
        Log.d("Pay", "Pay Start!!!!");
        // Returns as soon as the request is handed to the pay helper. No result comes back from
        // this call.
        PayHelper.getInstance().Pay(itemId, orderId, itemName, count, userId, extInfo);
    }

    //获取商品的商店价格
    public static String GetStorePriceById(String itemId) {
        return PayHelper.getInstance().getPriceById(itemId);
    }

    //消耗商品
    public static void ConsumeGoods(String orderId) {
        PayHelper.getInstance().consumeGoods(orderId);
    }

    //检查丢失的订单
    public static void CheckLostOrders() {
        PayHelper.getInstance().checkLostOrders();
    }

    //分享
    public static void Share(String title, String content, String url) {
        PlatformHelper.getInstance().Share(title, content, url);
    }

    //平台分享
    public static void PFShare(String platform, String title, String content, String url) {
        PlatformHelper.getInstance().Share(platform, title, content, url);
    }

    //是否可以使用平台账号登陆
    public static boolean CanPFLogin(String platform) {
        return PlatformHelper.getInstance().canLogin(platform);
    }

    //获取平台登陆Code
    public static void GetPFCode(String platform) {
        PlatformHelper.getInstance().getLoginCode(platform);
    }

    //是否可以微信登陆
    public static boolean CanWxLogin() {
        // Same as CanPFLogin("appwx"). GetWXCode uses the same tag, and the QQ pair below uses
        // "appqq".
        return PlatformHelper.getInstance().canLogin("appwx");
    }

    //获取微信登陆Code
    public static void GetWXCode() {
        PlatformHelper.getInstance().getLoginCode("appwx");
    }

    //是否可以QQ登陆
    public static boolean CanQQLogin() {
        return PlatformHelper.getInstance().canLogin("appqq");
    }

    //获取QQ登陆Code
    public static void GetQQCode() {
        PlatformHelper.getInstance().getLoginCode("appqq");
    }

    //是否可以平台分享
    public static boolean CanPFShare(String platform) {
        return PlatformHelper.getInstance().CanPFShare(platform);
    }

    //选择支付通道
    public static boolean GetNeedChoosePay() {
        // Fixed answers: the game is never told to offer a choice of pay channel, and never told
        // that real-name verification is needed.
        return false;
    }

    //需要实名认证
    public static boolean needRealNameVerify() {
        return false;
    }

    //游戏是否为正式发布包
    public static boolean GetReleaseState() {
        boolean release = false;
        try {
            // The build counts as a release when the manifest's debuggable bit is clear, that is
            // when flags & FLAG_DEBUGGABLE is 0. If reading the flags throws, the result stays
            // false.
            release = (0 == (MelraTixHelper.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception ex) {
        }
        // The log shows whether the build is debuggable, the opposite of the return value, so a
        // release build logs "False".
        Log.d("DebugState", release ? "False" : "True");
        return release;
    }

    //是否是国服
    public static boolean IsInChina() {
        return PingHelper.getInstance().isInChina();
    }

    //打开chatBot
    public static void showElva(String appKey, String chatbotId, String userName, String userId, String chatTags) {
        HashMap<String, Object> inputDetails = new HashMap<String, Object>();
        ArrayList<String> chatBotTagList = new ArrayList<String>();

        // Null or empty tags leave an empty list. The text "a,b" becomes ["a", "b"]; parts are not
        // trimmed, so "a, b" keeps the leading space in " b".
        if (chatTags != null && chatTags.length() > 0) {
            try {
                chatBotTagList = new ArrayList<>(Arrays.asList(chatTags.split(",")));
            } catch (Exception e) {
                Log.d(TAG, "Elva tags error!");
            }

        }
        inputDetails.put("elva-tags", chatBotTagList);
        HashMap<String, Object> customMetaData = new HashMap<>();
        // The SDK gets the tags nested two levels deep: {"elva-custom-metadata": {"elva-tags":
        // [...]}}.
        customMetaData.put("elva-custom-metadata", inputDetails);
        ELvaChatServiceSdk.showElva(appKey, chatbotId, userName, userId, customMetaData);
    }


    //从游戏内拷贝字符串至剪切板
    public static void CopyTopasteboard(String strData) {
        ClipboardManager mClipboardManager = (ClipboardManager) MelraTixHelper.getContext().getSystemService(MelraTixHelper.getContext().CLIPBOARD_SERVICE);
        // The label only describes the clip. strData is stored as plain text and replaces the
        // clipboard's current primary clip.
        ClipData mClipData = ClipData.newPlainText("Label", strData);
        mClipboardManager.setPrimaryClip(mClipData);
    }

    //获取Push的token
    public static String GetAppPushToken() {
        Log.d("PushHelper", "GetAppPushToken");
        return PushHelper.getInstance().getPushToken(MelraTixHelper.getContext());
    }

    //增加本地推送
    public static void AddTimeTriggerPushWithTitle(String strTitle, String strMsg, String time, int PushId) {
        Log.d("PushHelper", "AddTimeTriggerPushWithTitle:" + strTitle + "," + strMsg + "," + time);
        // time and PushId are passed on unchanged, so their format and meaning are left to
        // PushHelper.
        PushHelper.getInstance().addLocalPush(MelraTixHelper.getContext(), strTitle, strMsg, time, PushId);
    }

    //游戏数据上传
    public static void SyncGameData(String gameUid, String gameUName, String bindPhone) {
        Log.d("", "SyncGameUid:" + gameUid + "," + gameUName + "," + bindPhone);
        // Registers the game uid with the SDK manager, then hides the fix button on the UI thread.
        // gameUName and bindPhone are only logged.
        RGSDKManager.rg_onRegisterFinish(gameUid);
        MelraTixHelper.fixClient();
    }

    public static void LaunchOver() {
        // Removes the activity's image view, posted to the UI thread by MelraTixHelper.
        MelraTixHelper.removeImgView();
    }

    //退出登录
    public static void UserLogout() {
        RGSDKManager.rg_userLogout();
    }

    //上报玩家信息
    public static void UploadUserInfo(String type, String userId, String nickname, String serverId, int userLevel, String roleCreateAt, int vipLevel, String serverName) {
        RGSDKManager.rg_updateGameInfo(type, userId, nickname, serverId, userLevel, roleCreateAt, vipLevel, serverName);
    }

    //线路检测
    public static void GetFastLineHost(String ip) {
        // Only starts the line test; nothing is returned here.
        PingHelper.getInstance().startLineTest(ip);
    }

    //进入社交网站
    public static boolean OpenSocialPage(String openType) {
        // Returns true only for "facebook" or "twitter" when that app is installed. Any other
        // type, or an app that is not installed, returns false without opening anything, and the
        // caller decides what to do next.
        if (openType.equals("facebook")) {
            //已安装Facebook客户端
            if (isAppInstalled("com.facebook.katana")) {
                try {
                    // getPackageInfo throws if the package is not found. That, like a failure to
                    // start the app link, sends control to the web page instead.
                    MelraTixHelper.getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    String link = "fb://page/100000000000001";
                    MelraTixHelper.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (Exception ex) {
                    //否则我会用浏览器打开
                    MelraTixHelper.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleStudioPage")));
                }
                return true;
            }
        } else if (openType.equals("twitter")) {
            if (isAppInstalled("com.twitter.android")) {
                try {
                    // Same fallback as the facebook branch: if the package lookup or the app link
                    // fails, the web profile opens instead.
                    MelraTixHelper.getContext().getPackageManager().getPackageInfo("com.twitter.android", 0);
                    String link = "twitter://user?screen_name=ExampleStudio";
                    MelraTixHelper.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (Exception ex) {
                    MelraTixHelper.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleStudio")));
                }
                return true;
            }
        }
        return false;
    }

    //是否安装某软件
    public static boolean isAppInstalled(String uri) {
        try {

            // An app with a launch intent counts as installed. Otherwise getPackageInfo decides; a
            // missing package throws, and the method returns false.
            if (MelraTixHelper.getContext().getPackageManager().getLaunchIntentForPackage(uri) != null) {
                return true;
            } else {
                PackageInfo pi = MelraTixHelper.getContext().getPackageManager().getPackageInfo(uri, PackageManager.GET_SIGNATURES);
                return pi!=null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //获得深度链接数据
    public static  String GetDeepLinkData(){
        // Returns whatever was last stored in DeepLink, or the empty string if nothing was stored.
        return DeepLink;
    }
    //通知SDK，游戏结束了
    public static boolean GameOver(){
        return RGSDKManager.rg_gameOver();
    }

    public static void GetADS() {

    }

    //获取海外国家
    public static String GetDeviceCountry() {
        Log.d("JS_CALL_JAVA", "GetDeviceCountry");
        // Reads the default locale, so it follows the device's language setting. The country is an
        // empty string for a locale that has none.
        String country = Locale.getDefault().getCountry();
        return country;
    }

    //获取语言
    public static String GetDeviceLanguage() {
        Log.d("JS_CALL_JAVA", "GetDeviceLanguage");
        // Taken from the same default locale as GetDeviceCountry, so the two always describe one
        // locale.
        String language = Locale.getDefault().getLanguage();
        return language;
    }

    //获取支付SDK对应的计价单位
    public static String GetStoreCurrentyCode() {
        Log.d("JS_CALL_JAVA", "GetStoreCurrentyCode");
        return PayHelper.getInstance().getCurrencyCode();
    }

    public static String GetAppsflyerDeviceId() {
        Log.d("JS_CALL_JAVA", "GetAppsflyerDeviceId");
        return StatisticsHelper.getInstance().getAppsFlyerId();
    }

    //获取谷歌广告ID
    public static String GetGaid() {
        // Reads the field directly, so the result is whatever StatisticsHelper holds at the moment
        // of the call.
        String GAID = StatisticsHelper.getInstance().GoogleAID;
        Log.d(TAG, "GetGaid:" + GAID);
        return GAID;
    }

    //获取AndroidID
    public static String GetAndroidId() {
        String aid = "";
        try {
            // If the lookup throws, an empty string is returned rather than an exception.
            aid = Settings.Secure.getString(MelraTixHelper.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
        }
        Log.d(TAG, "GetAndroidId:" + aid);
        return aid;
    }


    //上报数据日志
    public static void PostSDKEvent(String eventName) {
        RGSDKManager.rg_postSimpleEvent(eventName);
    }

    //上报数据日志
    public static void PostLVUPEvent(int level) {

        // The level is passed on unchanged.
        RGSDKManager.rg_postLVEvent(level);
    }

    //查看是否有光传感器
    public static boolean HasLightSensorManager() {
        SensorManager sensorManager = null;
        Sensor mLight = null;
        try {
            sensorManager = (SensorManager) MelraTixHelper.getContext().getSystemService(Context.SENSOR_SERVICE);
            // getDefaultSensor returns null when there is no light sensor. That, or any failure
            // before it, makes the method return false.
            mLight = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        } catch (Exception ex) {
        }
        Log.d(TAG, "HasLightSensorManager:" + (mLight!= null));
        return mLight!= null;
    }

}
