package com.velvatro.ap.worldbattle;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.cocos.helper.RGAndroidCocosHelper;
import com.galvolin.service.FloatBallWindow;
import com.galvolin.ui.origin.OriginalLoginActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;

/**
 * The game's logout reaches it as js_userLogoutCallback (the user center's account action
 * is in FloatBallTest).
 */
public class AccountTest extends NativeTest {

    @Test
    public void logoutReachesGameOnlyForSignedInUserAndForgetsSession() throws Exception {
        startNative();
        RGAndroidCocosHelper.UserLogout();
        // With nobody signed in, logout must not reach the game within this wait.
        assertNull(Cocos2dxJavascriptJavaBridge.awaitScript("js_userLogoutCallback", 300));

        loginAsGuest();
        // The float ball showing marks the guest as signed in.
        await(() -> FloatBallWindow.getInstance().isShowing());
        RGAndroidCocosHelper.UserLogout();
        assertNotNull(await(() -> Cocos2dxJavascriptJavaBridge.awaitScript("js_userLogoutCallback", 10)));
        // Logout also hides the float ball.
        await(() -> !FloatBallWindow.getInstance().isShowing());
        // the session is over: the next login asks again instead of signing back in
        RGAndroidCocosHelper.PFLogin("gavegame");
        // The platform login screen opens again.
        assertNotNull(started(OriginalLoginActivity.class));
    }
}
