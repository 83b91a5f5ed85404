package com.velvatro.ap.worldbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cocos.helper.RGAndroidCocosHelper;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.ui.origin.OriginalLoginActivity;
import com.galvolin.utils.TR;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * The native login screens as the game reaches them: the server forces the platform's own login,
 * the app starts from the splash, and the game asks for a login through the JS bridge.
 */
public abstract class NativeLoginScreens extends NativeTest {

    /** Starts the app with the native login forced; the game's activity runs the platform init. */
    protected void startForcedNativeLogin() throws Exception {
        // Starting the app with the forced native login must leave the platform instance as
        // GalvolinPlatform itself, not a subclass.
        startNative();
        assertEquals(GalvolinPlatform.class, GalvolinPlatform.getInstance().getClass());
    }

    /** The game asks for the platform login; the login screen opens on its login stage. */
    protected OriginalLoginActivity gameRequestsLogin() throws Exception {
        RGAndroidCocosHelper.PFLogin("gg");
        OriginalLoginActivity login = open(OriginalLoginActivity.class).get();
        await(() -> login.findViewById(TR.id.gg_btn_login));
        return login;
    }

    /** A mobile number no account has yet. */
    protected static String newMobile() {
        // Always "139" plus eight zero-padded digits, eleven in all: nextInt 4217 gives
        // "13900004217". The number is random, so two calls match only by chance.
        return String.format("139%08d", new Random().nextInt(100000000));
    }

    /** From the login stage to the SMS code stage of the register by phone, the code sent. */
    protected static void registerByPhoneToCodeStage(Activity login, String mobile) throws Exception {
        clickToStage(login, TR.id.gg_btn_fast_registration, TR.id.gg_btn_phone_registered_next);
        type(login, TR.id.gg_et_phone_number, mobile);
        type(login, TR.id.gg_et_password, "abc123");
        clickToStage(login, TR.id.gg_btn_phone_registered_next, TR.id.codeEditView);
    }

    /** The hidden input of the code screen's CodeEditView, where the player types the SMS code. */
    protected static EditText codeInput(Activity a) {
        // Assumes the hidden input is the first child of the code view.
        return (EditText) ((ViewGroup) a.findViewById(TR.id.codeEditView)).getChildAt(0);
    }

    /** Lets the stage switch animation (3D flip) run to its end, so the next stage is shown. */
    protected static void settle() {
        // Two seconds of main-looper clock, enough for the flip to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        // A missing view fails here as an assertion, not as a NullPointerException on the next
        // line.
        assertNotNull(a.findViewById(id));
        a.findViewById(id).performClick();
    }

    /** Clicks and waits for the stage holding the view to replace the current one. */
    protected static void clickToStage(Activity a, int id, int viewOfNextStage) throws Exception {
        click(a, id);
        await(() -> {
            // Each look moves the clock on, so the flip can finish and the next stage's view can
            // appear.
            settle();
            return a.findViewById(viewOfNextStage);
        });
    }

    /** Clicks and waits for the toast with the given text (an error shown to the player). */
    protected static void clickExpectToast(Activity a, int id, String message) throws Exception {
        // Clears earlier toasts, so one left with the same text cannot end the wait.
        ShadowToast.reset();
        click(a, id);
        awaitToast(message);
        // An error keeps the screen open.
        assertFalse(a.isFinishing());
    }

    protected static void awaitToast(String message) throws Exception {
        await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the screen to close and the game's login answer; returns its code (user_id, login_token). */
    protected static String gameLoginSucceeds(Activity screen) throws Exception {
        return gameLoginSucceeds(screen::isFinishing);
    }

    protected static String gameLoginSucceeds(Callable<Boolean> closed) throws Exception {
        await(closed);
        String script = await(() -> Cocos2dxJavascriptJavaBridge.awaitScript("js_pfLoginCallback", 100));
        // Clears the scripts, so the next login waits for its own callback and not this one.
        Cocos2dxJavascriptJavaBridge.clearScripts();
        assertTrue(script, script.contains("\"success\""));
        // The code sits between the first and last single quote: "...,'{"user_id":"7"}')" gives
        // {"user_id":"7"}.
        return script.substring(script.indexOf('\'') + 1, script.lastIndexOf('\''));
    }
}
