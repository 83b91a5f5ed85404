package com.velvatro.ap.worldbattle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galvolin.engine.GalvolinApplication;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.Callable;

import platformserver.PlatformServer;

/**
 * Base of the tests: the platform server stand-in on loopback, and the app started as Android
 * starts it (application from the manifest, then the game activity whose onCreate runs the
 * platform init).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected PlatformServer server;

    @Before
    public void startServer() {
        ShadowLog.stream = System.out;
        // The key must match the app key in the config (see configXmlReachesTheController).
        server = PlatformServer.start("e6b2f3d1a9c84b57");
        // what a new process finds: Robolectric keeps statics and the kill record between tests
        server.deviceOpenStatus = "0";
        server.badges = new JSONArray();
        ShadowProcess.clearKilledProcesses();
        // Turns forced login off, so each test starts without it.
        GalvolinApplication.setForceGaveGameLogin(false);
        Cocos2dxJavascriptJavaBridge.clearScripts();
    }

    /** Runs the main looper and waits until the condition gives a non-null, non-false value. */
    protected static <T> T await(Callable<T> condition) throws Exception {
        // Gives up after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // The main looper is idled on every round so that posted work runs.
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            // Boolean false counts as not yet; any other non-null value ends the wait.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            // The sleep lets background threads move on between rounds.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Starts the game activity, whose create runs the platform init. */
    protected AppActivity startGame() {
        // setup() runs create, start and resume, so OnShowCallback has also run.
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** The next activity the app started, built and shown. */
    protected <A extends Activity> A next(Class<A> type) throws Exception {
        // Waits for the next started intent, then builds that activity from it.
        Intent intent = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
