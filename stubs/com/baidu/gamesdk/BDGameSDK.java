// Stand-in for the Baidu game SDK's com.baidu.gamesdk.BDGameSDK (Baidu's sign-in and billing
// service, which can't be had here). It answers on the main thread, as the SDK's screens do:
// init succeeds once an app id and key are given; login signs in an account it makes itself (uid
// kept for the device, a new access token each login); pay answers unpaid (PAY_FAIL) and exit
// confirms. Test hooks: cancelNextLogin, setNextPayResult, switchAccount, invalidateSession,
// isFloatViewShown, lastPayOrder.
package com.baidu.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.baidu.platformsdk.PayOrderInfo;

import java.security.SecureRandom;
import java.util.UUID;

public class BDGameSDK {
    // result codes, as BAIDUPlatformProxy reads them
    public static final int SUCCESS = 0;
    public static final int INIT_FAIL = -10;
    public static final int LOGIN_CANCEL = -20;
    public static final int LOGIN_FAIL = -21;
    public static final int PAY_CANCEL = -30;
    public static final int PAY_FAIL = -31;
    public static final int PAY_SUBMIT_ORDER = -32;

    private static final SecureRandom random = new SecureRandom();

    private static BDGameSDKSetting setting;
    private static String accountUid;
    private static String loginUid;
    private static String loginAccessToken;
    private static boolean floatViewShown;
    private static IResponse<Void> changeAccountListener;
    private static IResponse<Void> sessionInvalidListener;
    private static boolean cancelNextLogin;
    private static int nextPayResult = PAY_FAIL;
    private static PayOrderInfo lastPayOrder;

    public static void initApplication(Application app) {
    }

    public static void init(Activity activity, BDGameSDKSetting bdGameSDKSetting, IResponse<Void> response) {
        boolean valid = bdGameSDKSetting.getAppID() > 0
                && bdGameSDKSetting.getAppKey() != null && bdGameSDKSetting.getAppKey().length() > 0;
        setting = valid ? bdGameSDKSetting : null;
        answer(response, valid ? SUCCESS : INIT_FAIL, valid ? "init success" : "app id or app key missing", null);
    }

    /** The stand-in has no announcements to show. */
    public static void getAnnouncementInfo(Activity activity) {
    }

    public static void setSuspendWindowChangeAccountListener(Activity activity, IResponse<Void> listener) {
        changeAccountListener = listener;
    }

    public static void setSessionInvalidListener(IResponse<Void> listener) {
        sessionInvalidListener = listener;
    }

    /** The stand-in has no windows to resume or pause. */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void login(Activity activity, IResponse<Void> response) {
        if (setting == null) {
            answer(response, LOGIN_FAIL, "sdk not initialised", null);
            return;
        }
        if (cancelNextLogin) {
            cancelNextLogin = false;
            answer(response, LOGIN_CANCEL, "login cancelled", null);
            return;
        }
        if (accountUid == null) {
            accountUid = newUid();
        }
        signIn();
        answer(response, SUCCESS, "login success", null);
    }

    public static String getLoginUid() {
        return loginUid;
    }

    public static String getLoginAccessToken() {
        return loginAccessToken;
    }

    public static boolean isLogined() {
        return loginAccessToken != null;
    }

    public static void logout() {
        loginUid = null;
        loginAccessToken = null;
    }

    public static void showFloatView(Activity activity) {
        floatViewShown = true;
    }

    public static void closeFloatView(Activity activity) {
        floatViewShown = false;
    }

    public static void pay(Activity activity, PayOrderInfo payOrderInfo, String notifyUrl, IResponse<PayOrderInfo> response) {
        lastPayOrder = payOrderInfo;
        int result = nextPayResult;
        nextPayResult = PAY_FAIL;
        String desc = result == SUCCESS ? "pay success" : result == PAY_CANCEL ? "pay cancelled"
                : result == PAY_SUBMIT_ORDER ? "order submitted" : "pay failed";
        System.out.println("[baidu] pay " + payOrderInfo.getCooperatorOrderSerial() + " "
                + payOrderInfo.getTotalPriceCent() + " cents: " + desc);
        answer(response, result, desc, payOrderInfo);
    }

    /** The player confirms leaving the game. */
    public static void gameExit(Activity activity, final OnGameExitListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGameExit();
            }
        });
    }

    /** Test hook: the next login is cancelled by the player. */
    public static void cancelNextLogin() {
        cancelNextLogin = true;
    }

    /** Test hook: the next pay answers this code (SUCCESS means paid); later pays answer PAY_FAIL again. */
    public static void setNextPayResult(int resultCode) {
        nextPayResult = resultCode;
    }

    /** Test hook: the player switches to another account from the float window. */
    public static void switchAccount() {
        accountUid = newUid();
        signIn();
        answer(changeAccountListener, SUCCESS, "account switched", null);
    }

    /** Test hook: the session ends on Baidu's side. */
    public static void invalidateSession() {
        logout();
        // the proxy acts on code 0 for an invalid session
        answer(sessionInvalidListener, SUCCESS, "session invalid", null);
    }

    /** Test hook. */
    public static boolean isFloatViewShown() {
        return floatViewShown;
    }

    /** Test hook: the order the last pay was given. */
    public static PayOrderInfo lastPayOrder() {
        return lastPayOrder;
    }

    private static String newUid() {
        return String.valueOf(100000000L + random.nextInt(900000000));
    }

    private static void signIn() {
        loginUid = accountUid;
        loginAccessToken = UUID.randomUUID().toString().replace("-", "");
    }

    private static <T> void answer(final IResponse<T> response, final int resultCode, final String resultDesc, final T extraData) {
        if (response == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                response.onResponse(resultCode, resultDesc, extraData);
            }
        });
    }
}
