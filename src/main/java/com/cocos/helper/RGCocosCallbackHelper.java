/*
 * Turns results from native code into JavaScript calls on window.AppNativeJSCallback and runs them
 * through the Cocos JS bridge. Each non-empty callback builds a script string and hands it to
 * callCocosCreatorFunc, which posts it to the current activity's GL thread. Payment JSON, login
 * codes and login error messages go through escape so they stay intact inside string literals. The
 * show and hide callbacks first check MelraTixHelper's flags and do nothing until the game has
 * turned them on.
 */
package com.cocos.helper;

import android.util.Log;

import com.MelraTix.MelraTixHelper;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class RGCocosCallbackHelper {
    private static final String TAG = RGCocosCallbackHelper.class.getName();

    private static final String curPlatForm = "android";


    public static void callCocosCreatorFunc(final String vScript) {
        Log.d(TAG, " call creator script: " + vScript);

        // evalString has to run on the thread the JS engine lives on, so the script is posted to
        // the GL thread and runs after this method has returned.
        MelraTixHelper.getCurrentActivity().runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(vScript);
            }
        });
    }

    // The text as a JavaScript string literal between the given quotes holds it, so the game
    // receives it unchanged.
    private static String escape(String text, char quote) {
        // Backslashes are doubled first so the escapes added after them are not doubled again. For
        // example, with quote ', the text a'b followed by a newline becomes a\'b\n, where \n is a
        // real backslash and n. A null text becomes the string "null".
        return String.valueOf(text).replace("\\", "\\\\").replace(String.valueOf(quote), "\\" + quote)
                .replace("\n", "\\n").replace("\r", "\\r").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    //获取设备ID的回调
    public static void getDeviceIdCallback(String aDeviceId) {
        Log.d(TAG, "getDeviceIdCallback begin deviceId:" + aDeviceId);
        Log.d(TAG, "js_rgGetDeviceId begin");

        // Produces js_rgGetDeviceId("android" ,"<id>","localDeviceId");, where the third argument
        // is always the fixed tag.
        String script = "window.AppNativeJSCallback.js_rgGetDeviceId(" + "\"" + curPlatForm + "\" ," + "\"" + aDeviceId + "\"," + "\"" + "localDeviceId" + "\");";
        callCocosCreatorFunc(script);
    }

    //进入前台
    public static void OnShowCallback() {
        // Returns without doing anything unless ActiveOnShow has set the flag.
        if(!MelraTixHelper.onShowActive){
            return;
        }
        Log.d(TAG, "OnShowCallBack begin");

        String script = "window.AppNativeJSCallback.js_rgOnShowCallback();";
        callCocosCreatorFunc(script);
    }

    //进入后台
    public static void OnHideCallback() {
        // Background events are dropped the same way until ActiveOnHide has run.
        if(!MelraTixHelper.onHideActive){
            return;
        }
        Log.d(TAG, "OnHideCallBack begin");

        String script = "window.AppNativeJSCallback.js_rgOnHideCallback();";
        callCocosCreatorFunc(script);
    }

    //广告回调

    public static void ShowADCallBack(String resultMsgJson) {
    }

    //支付回调
    public static void PayCallBack(String resultMsgJson) {
        Log.d(TAG, "js_PayCallBack begin");

        // The JSON is wrapped in single quotes, so escape handles that quote type. The game
        // receives the JSON text as one string argument.
        String script = "window.AppNativeJSCallback.js_PayCallBack('" + escape(resultMsgJson, '\'') + "');";
        callCocosCreatorFunc(script);
    }

    //穿越支付订单回调
    public static void resendGoodsCallBack(String resultMsgJson) {
        Log.d(TAG, "js_payResendCallBack begin");

        // Built the same way as PayCallBack, with a single-quoted escaped argument, but it targets
        // js_payResendCallBack.
        String script = "window.AppNativeJSCallback.js_payResendCallBack('" + escape(resultMsgJson, '\'') + "');";
        callCocosCreatorFunc(script);
    }

    //通知微信登陆结果的回调
    public static void GetWXCodeCallBack(String code, String errorMsg) {
        Log.d(TAG, "GetWXCodeCallBack begin Code:" + code);

        // An empty errorMsg means success and any text means failure. For example, code "x1" with
        // errorMsg "" gives js_wxLoginResultCallback("android" ,"success",'x1',"");.
        boolean isSuc = errorMsg.isEmpty();
        String script = "window.AppNativeJSCallback.js_wxLoginResultCallback(" + "\"" + curPlatForm + "\" ," + "\"" + (isSuc ? "success" : "failed") + "\"," + "\'" + escape(code, '\'') + "\'," + "\""+escape(errorMsg, '"')+"\");";
        callCocosCreatorFunc(script);
    }

    //通知平台账号登陆结果的回调
    public static void GetPFCodeCallBack(String code, String errorMsg) {
        Log.d(TAG, "GetPFCodeCallBack begin Code:" + code);

        boolean isSuc = errorMsg.isEmpty();
        // Same argument layout as the WeChat callback, but it targets js_pfLoginResultCallback.
        String script = "window.AppNativeJSCallback.js_pfLoginResultCallback("  +"\"" + curPlatForm + "\" ," + "\"" + (isSuc ? "success" : "failed") + "\"," + "\'" + escape(code, '\'') + "\'," + "\""+escape(errorMsg, '"')+"\");";
        callCocosCreatorFunc(script);
    }

    //通知登录的回调
    public static void PFLoginCallBack(String platform, String code, String errorMsg) {
        Log.d(TAG, "PFLoginCallBack begin Code:" + code);
        boolean isSuc = errorMsg.isEmpty();
        // Unlike GetPFCodeCallBack, the first argument is the given platform rather than
        // "android", and the target is js_pfLoginCallback.
        String script = "window.AppNativeJSCallback.js_pfLoginCallback("  +"\"" + platform + "\" ," + "\"" + (isSuc ? "success" : "failed") + "\"," + "\'" + escape(code, '\'') + "\'," + "\""+escape(errorMsg, '"')+"\");";
        callCocosCreatorFunc(script);
    }

    public static void PFLoginCallBackNew(String platform, String code, String errorMsg) {
        Log.d(TAG, "PFLoginCallBack begin Code:" + code);
        boolean isSuc = errorMsg.isEmpty();
        // Same shape as PFLoginCallBack, but it calls js_pfLoginResultCallback, the function
        // GetPFCodeCallBack also uses.
        String script = "window.AppNativeJSCallback.js_pfLoginResultCallback("  +"\"" + platform + "\" ," + "\"" + (isSuc ? "success" : "failed") + "\"," + "\'" + escape(code, '\'') + "\'," + "\""+escape(errorMsg, '"')+"\");";
        callCocosCreatorFunc(script);
    }

    //触发暂停游戏逻辑
    public static void PauseGame() {
        String script = "window.AppNativeJSCallback.js_pauseGame()";
        callCocosCreatorFunc(script);
    }

    //更新最优线路的回调
    public static void SetFastLineHost(String ip) {
        // The ip is placed between double quotes after the fixed "android" tag.
        String script = "window.AppNativeJSCallback.js_findBestConnectIpCallback(\"android\",\"" + ip + "\");";
        Log.d(TAG,script);
        callCocosCreatorFunc(script);
    }

    //退出登录
    public static void UserLogoutCallBack() {
        Log.d(TAG, "UserLogoutCallBack");
        callCocosCreatorFunc("window.AppNativeJSCallback.js_userLogoutCallback();");
    }

    //发送bi事件
    public static void Rg_sendBI(String activeKey, Map<String, String> paramsMap) {
        Log.d(TAG, "Rg_sendBI" + "   activeKey :  " + activeKey + "    paramsMap: " + paramsMap.toString());

        // Entries are joined in the map's iteration order. Quotes are written as \" so the JSON
        // survives inside the double-quoted JS argument. For example, {lv=3} gives the argument
        // "{\"lv\":\"3\"}", which JS reads as {"lv":"3"}. An empty map leaves paramsJson empty, so
        // the argument is "".
        String src = "window.AppNativeJSCallback.js_nativeCallBI",paramsJson="";
        String script = src + "(" + "\"" + curPlatForm + "\" ";
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            if (paramsJson.length() > 0) {
                paramsJson = paramsJson + "," ;
            }else if(paramsJson.length() ==0){
                // The first entry opens the object and each later entry adds a comma before
                // itself.
                paramsJson = "{" ;
            }
            paramsJson = paramsJson + "\\\"" + key + "\\\"" + ":" + "\\\"" + value + "\\\"";
        }
        // The closing brace is added only if at least one entry opened the object.
        if (paramsJson.length() > 0) {
            paramsJson = paramsJson + "}" ;
        }

        script = script + "," + "\"" + activeKey + "\"" ;
        script = script +","+ "\"" + paramsJson + "\""+ ");";
        Log.d(TAG, "script: " + script);
        callCocosCreatorFunc(script);
    }

}
