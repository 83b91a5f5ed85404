/*
 * Application subclass that installs MultiDex and connects the game to GalvolinPlatform for init,
 * account events, logout, exit and player info. platformInit is the entry point, and it schedules
 * registerAccountEvent on the main thread only after the platform reports SUCCESS. The
 * account-change handler and the logout handler both report back through
 * RGCocosCallbackHelper.UserLogoutCallBack. updateGameInfo copies the player fields into a
 * GameUserInfo and keeps the raw nickname in the shared static CurUserName.
 */
package com.velvatro.sdkManager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.widget.Toast;

import com.MelraTix.MelraTixHelper;
import com.cocos.helper.RGCocosCallbackHelper;
import com.galvolin.engine.GalvolinApplication;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.entity.User;
import com.galvolin.event.handler.AccountEventHandler;
import com.galvolin.event.handler.ExitHandler;
import com.galvolin.event.handler.UserLogoutHandler;
import com.galvolin.manager.UserManager;

public class WorldBattleApplication extends GalvolinApplication {

    public static String CurUserName = "";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs right after the super call, so secondary dex files are loaded
        // before classes in them are used.
        MultiDex.install(this);
    }

    public static void platformInit(Context context) {
        GalvolinPlatform.init(context, new GalvolinPlatform.PlatformInitCompleteCallback() {
            @Override
            public void onPlatformInitComplete(int nState) {
                // On any non-success state the callback returns, so account events are never
                // registered and account changes are not reported to the game.
                if (nState != SUCCESS) {
                    return;
                }

                // Posting to the main looper makes registration run on the main thread whatever
                // thread the callback came on, and it uses the activity that is current at that
                // moment.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        registerAccountEvent();
                    }
                });
            }
        });
    }

    public static void registerAccountEvent() {
        Activity current = MelraTixHelper.getCurrentActivity();
        GalvolinPlatform.registerAccountEvent(current, new AccountEventHandler() {

            @Override
            protected void onAccountChange() {
                // An account switch is reported to the game through the same callback as an
                // explicit logout.
                RGCocosCallbackHelper.UserLogoutCallBack();
            }

            @Override
            protected void onAccountLogin() {
            }

            @Override
            protected void onAccountLogout() {
            }

        });
    }

    public static void userLogout() {
        GalvolinPlatform.requestLogout(new UserLogoutHandler() {
            @Override
            protected void onUserNotLogin() {
            }

            @Override
            protected void onLogoutSuccess(User user) {
                // Only a successful logout notifies the game; onUserNotLogin does nothing.
                RGCocosCallbackHelper.UserLogoutCallBack();
            }
        });
    }

    public static void gameExit() {
        GalvolinPlatform.exit(MelraTixHelper.getCurrentActivity(), new ExitHandler() {
            @Override
            protected void onExit() {
// 游戏退出
                int pid = android.os.Process.myPid();
                // Kills this process directly, so later lifecycle callbacks such as rg_onDestroy
                // do not run.
                android.os.Process.killProcess(pid);
            }

            @Override
            protected void onCancel() {
// 玩家取消
                Toast.makeText(MelraTixHelper.getCurrentActivity(), "Cancel", Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void updateGameInfo(String type, String userId, String nickname, String serverId, int userLevel, String roleCreateAt, int vipLevel, String serverName) {
        Log.e("Tivic", "updateGameInfo:" + type + "," + userId + "," + nickname + "," + serverId + "," + String.valueOf(userLevel) + "," + roleCreateAt + "," + String.valueOf(vipLevel));
        UserManager.GameUserInfo gameUser = new UserManager.GameUserInfo();

        gameUser.setUserId(userId);
        // fall back to the user id when no nickname is given
        if (!nickname.equals("")) {
            gameUser.setUsername(nickname);
        } else {
            gameUser.setUsername(userId);
        }

        // CurUserName keeps the raw nickname, not the fallback: nickname "" with userId "u7" sets
        // username "u7" but CurUserName "". The nickname must not be null, since equals is called
        // on it.
        CurUserName = nickname;

        gameUser.setServerId(serverId);
        // The server name is built from the id, so serverId "3" becomes "S3".
        gameUser.setServerName("S" + serverId);
        gameUser.setUserLevel(userLevel);
        gameUser.setRoleCreateAt(roleCreateAt);
        gameUser.setVipLevel(vipLevel);
        gameUser.setType(type);
        GalvolinPlatform.updateGameUserInfo(gameUser);
    }
}
