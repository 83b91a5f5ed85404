package com.velvatro.ap.worldbattle;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.cocos.helper.RGAndroidCocosHelper;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.service.FloatBallWindow;
import com.galvolin.ui.SplashActivity;
import com.galvolin.ui.origin.OriginalLoginActivity;
import com.galvolin.utils.TR;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Base of the native-platform tests: the server's device status forces the platform's own login,
 * on a device of its own (its IMEI goes into the udid, so each test has its own guest account).
 */
public abstract class NativeTest extends AppTest {

    /** A new process has no float ball left by an earlier test's application. */
    @Before
    public void noFloatBall() throws Exception {
        // The float ball's static instance survives between tests in the same JVM, so it is
        // cleared by reflection.
        Field ball = FloatBallWindow.class.getDeclaredField("instance");
        ball.setAccessible(true);
        ball.set(null, null);
    }

    /** Splash → game activity → native platform init, up to the registered account events. */
    protected ActivityController<AppActivity> startNative() throws Exception {
        // "1" is the device status that forces the platform's own login.
        server.deviceOpenStatus = "1";
        Context app = RuntimeEnvironment.getApplication();
        // A device id of up to fifteen digits from nanoTime, different in each test, so each test
        // gets its own guest account.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId(String.valueOf(System.nanoTime() % 1000000000000000L));
        Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<AppActivity> game = open(AppActivity.class);
        // The log line "registerAccountEvent" marks the end of the platform init.
        await(() -> ShadowLog.getLogs().stream().anyMatch(l -> "registerAccountEvent".equals(l.msg)));
        return game;
    }

    /** The game's platform login, through the login screen's guest button. */
    protected User loginAsGuest() throws Exception {
        RGAndroidCocosHelper.PFLogin("gavegame");
        open(OriginalLoginActivity.class).get().findViewById(TR.id.gg_btn_guest_login).performClick();
        // The callback carries the channel name passed to PFLogin above.
        assertNotNull(await(() -> Cocos2dxJavascriptJavaBridge.awaitScript("js_pfLoginCallback(\"gavegame\" ,\"success\"", 10)));
        return GalvolinController.getInstance().getUserSession().getActiveUser();
    }

    /** The next activity of the given type the app started (others are passed over), shown. */
    protected <A extends Activity> ActivityController<A> open(Class<A> type) throws Exception {
        return Robolectric.buildActivity(type, started(type)).setup();
    }

    /** The intent of the next activity of the given type the app started (others are passed over). */
    protected static Intent started(Class<? extends Activity> type) throws Exception {
        // A zero tick looks without moving the clock.
        return started(type, Duration.ZERO);
    }

    /** As started(type), moving the clock on by tick at each look, for what the app starts after a delay. */
    protected static Intent started(Class<? extends Activity> type, Duration tick) throws Exception {
        return await(() -> {
            // Moves the clock first, so activities started after a delay become visible to the
            // lookup.
            shadowOf(Looper.getMainLooper()).idleFor(tick);
            // Taking the next started activity consumes it, so a passed-over intent cannot be
            // found later.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && next.getComponent() != null && type.getName().equals(next.getComponent().getClassName()) ? next : null;
        });
    }

    /** The view with the id in a window on screen (popups included), or null. */
    protected static View onScreen(int id) {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            View view = root.findViewById(id);
            // isShown leaves out views that are hidden or sit under a hidden parent.
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }
}
