/*
 * Follows the app's start in order. The application has set the controller's context, the splash
 * activity starts the game activity, and building the game activity runs the platform init until
 * GalvolinPlatform.getInstance() returns an instance. The printed lines trace each step in the
 * test log. Finally, BDGameSDK.switchAccount must lead to the logout callback script, which shows
 * that the init registered the account events.
 */
package com.velvatro.ap.worldbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.baidu.gamesdk.BDGameSDK;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.ui.SplashActivity;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start: application, splash with the device status, game activity, platform init. */
public class StartTest extends AppTest {

    @Test
    public void splashHandsOverToGameWhosePlatformInitCompletes() throws Exception {
        System.out.println("[start] application " + RuntimeEnvironment.getApplication().getClass().getName());
        assertNotNull(GalvolinController.getApplicationContext());

        Robolectric.buildActivity(SplashActivity.class).setup();
        System.out.println("[start] SplashActivity shown, device status requested");
        // The handover is polled rather than read at once, because the splash first requests the
        // device status.
        Intent main = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(AppActivity.class.getName(), main.getComponent().getClassName());
        System.out.println("[start] SplashActivity hands over to " + main.getComponent().getClassName());

        // The game activity is built from the splash's own intent, so it starts exactly as the
        // splash asked.
        Robolectric.buildActivity(AppActivity.class, main).setup();
        System.out.println("[start] AppActivity created, platform init running");
        assertNotNull(await(() -> GalvolinPlatform.getInstance()));
        System.out.println("[start] platform " + GalvolinPlatform.getInstance().getClass().getSimpleName()
                + " channel " + GalvolinPlatform.getChannelID());
        // the init callback registered the account events: an account switch reaches the game
        BDGameSDK.switchAccount();
        assertNotNull(await(() -> Cocos2dxJavascriptJavaBridge.awaitScript("js_userLogoutCallback", 100)));
        System.out.println("[start] account events registered");
    }
}
