/*
 * Application entry point that hands process lifecycle callbacks to the platform layer. On create
 * it runs the platform hook, then initializes the bundled game SDK, then calls the superclass. On
 * terminate it runs the platform hook before the superclass. It also keeps one process-wide static
 * flag that decides whether the platform's own login replaces the configured SDK login.
 */
package com.galvolin.engine;

import android.app.Application;
import android.content.Context;

import com.baidu.gamesdk.BDGameSDK;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.utils.Debug;
import com.galvolin.utils.NotProguard;

public class GalvolinApplication extends Application implements NotProguard {

    /**
     * Set from the server's device-open status (SplashActivity): when true the platform's own
     * login is used even though config.xml names another SDK.
     */
    private static boolean forceGaveGameLogin = false;

    public static boolean getForceGaveGameLogin() {
        return forceGaveGameLogin;
    }

    public static void setForceGaveGameLogin(boolean force) {
        forceGaveGameLogin = force;
    }

	@Override
    public void onCreate() {
        GalvolinPlatform.onApplicationCreate(this);
        
        // 百度SDK
        BDGameSDK.initApplication(this);
        Debug.i("baidu","baidu init");

        super.onCreate();
    }

    /*
    * 调用场景：程序终止的时候调用此函数（注意：并不能保证程序退出前一定执行此函数）
    * */
    @Override
    public void onTerminate() {
    	GalvolinPlatform.onApplicationTerminate(this);
        super.onTerminate();
    }

    protected void AttachBaseContext(Context context)
    {
    	GalvolinPlatform.onApplicationAttachBaseContext(this);
    }
}
