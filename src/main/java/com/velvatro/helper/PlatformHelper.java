/*
 * Connects the game's account and share requests to the platform SDK and answers each one through
 * an RGCocosCallbackHelper callback. Login uses the platform server's web page for weibo and qq
 * and the platform's own login screen for every other type. Both routes deliver the result to one
 * UserLoginHandler. Share registers a one-time ShareEvent handler before it opens the share
 * screen, so the result cannot arrive unheard. The platform controller and share manager are
 * reached through their own singletons on each call.
 */
package com.velvatro.helper;

import android.app.Activity;
import android.content.Intent;

import com.MelraTix.MelraTixHelper;
import com.cocos.helper.RGCocosCallbackHelper;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.event.Handle;
import com.galvolin.event.ShareEvent;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.manager.ShareManager;
import com.galvolin.ui.web.WebLoginActivity;
import com.galvolin.utils.Debug;
import com.velvatro.sdkManager.RGSDKManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//平台账号：登录、第三方登录、分享
public class PlatformHelper {
    private static final String TAG = "PlatformHelper";

    private static PlatformHelper instance;

    public static synchronized PlatformHelper getInstance() {
        if (instance == null) {
            instance = new PlatformHelper();
        }
        return instance;
    }

    //平台服务器标记：app + 渠道
    public String getServerFlag() {
        // Prefixes the channel id, e.g. channel id 12 gives "app12".
        return "app" + ChannelHelper.CHANNEL_ID;
    }

    /**
     * Logs in through the platform, or for weibo and qq through the platform server's web login
     * page. On success the code is the JSON {"user_id", "login_token"}
     * that the game server checks with the platform; cancel and failure answer an empty code and
     * the reason.
     */
    public void LoginPF(final String loginType) {
        UserLoginHandler handler = new UserLoginHandler() {
            @Override
            protected void onLoginSuccess(User user) {
                JSONObject code = new JSONObject();
                try {
                    code.put("user_id", user.getUserId());
                    code.put("login_token", user.getToken());
                } catch (JSONException e) {
                    Debug.w(e);
                }
                // loginType is echoed back so the game can tell which login answered. The error is
                // "" on success.
                RGCocosCallbackHelper.PFLoginCallBack(loginType, code.toString(), "");
            }

            @Override
            protected void onLoginCancel() {
                RGCocosCallbackHelper.PFLoginCallBack(loginType, "", "cancel");
            }

            @Override
            protected void onLoginFailed(String message) {
                // A null message gives "failed", and "timeout" gives "failed timeout". The code is
                // "" in both cases.
                RGCocosCallbackHelper.PFLoginCallBack(loginType, "", message == null ? "failed" : "failed " + message);
            }
        };
        Activity activity = MelraTixHelper.getCurrentActivity();
        // On the web route the handler is registered with the event manager, because
        // WebLoginActivity reports through events. The platform route instead hands the handler
        // straight to requestLogin.
        if (canLogin(loginType)) {
            GalvolinController.getInstance().getEventManager().registerEventHandler(handler);
            // The "service" extra tells the page which login to run. The game's screen orientation
            // is passed so the page opens in the same orientation.
            activity.startActivity(new Intent(activity, WebLoginActivity.class).putExtra("service", loginType)
                    .putExtra("screen_orientation", GalvolinController.getInstance().getScreenOrientation()));
        } else {
            GalvolinPlatform.requestLogin(activity, handler);
        }
    }

    //平台登录界面自带游客登录，游戏不需要自己的游客登录
    public boolean needGuestLogin() {
        return false;
    }

    //当前用户来自平台登录界面的游客登录
    public boolean isGuestUser() {
        return GalvolinController.getInstance().getUserSession().isGuest();
    }

    //微博、QQ：平台服务器的网页登录（WebLoginActivity）；本包没有微信等第三方登录SDK
    public boolean canLogin(String platform) {
        // Exact, case-sensitive matches only. Any other type, e.g. "baidu", falls to the platform
        // login in LoginPF.
        return "weibo".equals(platform) || "qq".equals(platform);
    }

    /**
     * No platform yields a code here. "appwx" is answered on the WX callback and every other name
     * on the PF callback, both with an empty code and the error.
     */
    public void getLoginCode(String platform) {
        String error = "unsupported platform " + platform;
        Debug.w(TAG, "getLoginCode: " + error);
        if ("appwx".equals(platform)) {
            RGCocosCallbackHelper.GetWXCodeCallBack("", error);
        } else {
            RGCocosCallbackHelper.GetPFCodeCallBack("", error);
        }
    }

    //可以分享：配置里加载了该第三方平台
    public boolean CanPFShare(String platform) {
        return shareManager().canShare(platform);
    }

    //分享到配置里的第一个第三方平台
    public void Share(String title, String content, String url) {
        // Takes the first configured name, e.g. ["weibo","qq"] shares to weibo. An empty list
        // passes "" as the platform.
        List<String> names = GalvolinController.getInstance().getThirdPlatformManager().getPlatformNames();
        Share(names.isEmpty() ? "" : names.get(0), title, content, url);
    }

    //打开分享界面，由玩家发往该平台；结果是平台的 ShareEvent，分享成功上报微信分享事件
    public void Share(String platform, String title, String content, String url) {
        // The handler unregisters itself on the first ShareEvent, so each Share call reacts to one
        // result. Code 0 is taken as success, and only then is the WeChat share event reported.
        GalvolinController.getInstance().getEventManager().registerEventHandler(new EventHandler() {
            @Handle(ShareEvent.class)
            private void onShareEvent(ShareEvent event) {
                GalvolinController.getInstance().getEventManager().unregisterEventHandler(this);
                if (event.getCode() == 0) {
                    RGSDKManager.rg_modEvent_WechatShare();
                }
            }
        });
        Activity activity = MelraTixHelper.getCurrentActivity();
        ShareManager.ShareRequest request = new ShareManager.ShareRequest();
        // The app's label from the package manager is sent as the app name.
        request.setAppName(activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
        request.setCaption(title);
        request.setMessage(content);
        // The url travels in the request's description field.
        request.setDescription(url);
        shareManager().requestShare(activity, platform, request);
    }

    private ShareManager shareManager() {
        return GalvolinPlatform.getInstance().getShareManager();
    }
}
