/*
 * Gives static access to the running AppActivity and its Context, opens a URL in whatever app
 * handles it, and posts view changes to the UI thread. The two flags are shared state:
 * RGAndroidCocosHelper sets them and RGCocosCallbackHelper reads them to decide whether show and
 * hide events reach the game.
 */
package com.MelraTix;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.cocos2dx.javascript.AppActivity;

//帮助类
public class MelraTixHelper {
    //是否启用前后台切换回调
    public static boolean onShowActive = false;
    /**
     * Both flags start false, and nothing shown sets them back once they are turned on.
     */
    public static boolean onHideActive = false;


    //获得当前Activity
    public static AppActivity getCurrentActivity() {
        return AppActivity.getInstance();
    }

    //获得当前Context
    public static Context getContext() {
        return AppActivity.getContext();
    }

    public static void gotoWeb(String targetUrl) {
        Uri uri = Uri.parse(targetUrl);
        // ACTION_VIEW lets the system pick the app that handles the URI's scheme, such as a
        // browser for an http link.
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        AppActivity.getInstance().startActivity(it);
    }

    public static void fixClient() {
        // Views may only be changed on the UI thread, so the call is posted and runs later rather
        // than on the caller's thread.
        getCurrentActivity().runOnUiThread(new Runnable() {
            public void run() {
                AppActivity.getInstance().hideFixButton();
            }
        });
    }

    public static void removeImgView() {
        getCurrentActivity().runOnUiThread(new Runnable() {
            public void run() {
                AppActivity.getInstance().removeImgView();
            }
        } );
    }


}
