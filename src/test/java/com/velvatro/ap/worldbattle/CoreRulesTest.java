/*
 * Pins down the platform rules the jobs rely on, each in its own test on a freshly booted game.
 * Event dispatch is checked against throwing, inherited, duplicate and one-shot handlers. The
 * values from the config file are checked, and so are the login screens' input checks by worked
 * cases. The session is checked for its name history and for keeping the token until logout, read
 * back through a fresh manager as the next start would. Further tests cover the progress dialog's
 * order of show and close, a cancelled permission request, and a splash duration that is not a
 * number.
 */
package com.velvatro.ap.worldbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.TextView;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.controller.UserSessionManager;
import com.galvolin.engine.manager.EventManager;
import com.galvolin.engine.sdkproxy.BAIDUPlatformProxy;
import com.galvolin.entity.User;
import com.galvolin.event.Handle;
import com.galvolin.event.ShareEvent;
import com.galvolin.event.UserLoginEvent;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.ui.SplashActivity;
import com.galvolin.utils.GalvolinString;
import com.galvolin.utils.TR;
import com.galvolin.utils.VerifyUtil;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules the jobs rest on: events, config, input checks, session, progress dialog, permission
 * result, splash.
 */
public class CoreRulesTest extends AppTest {

    /**
     * Records what the handlers saw, in order. JUnit makes a new instance for each test, so the
     * list starts empty every time.
     */
    private final List<String> got = new ArrayList<String>();

    /**
     * Waits until the platform instance exists, since the controller's client is only set up after
     * the platform init in onCreate.
     */
    private AppActivity boot() throws Exception {
        AppActivity game = startGame();
        await(() -> GalvolinPlatform.getInstance());
        GalvolinController.getInstance().getClient().setAsync(false);
        return game;
    }

    /** Handles share events with a private method. */
    class ShareHandler implements EventHandler {
        @Handle(ShareEvent.class)
        private void onShare(ShareEvent event) {
            got.add("share");
        }
    }

    @Test
    public void dispatchReachesRegisteredHandlerMethodsAndOneShotHandlersLeave() throws Exception {
        boot();
        EventManager events = GalvolinController.getInstance().getEventManager();
        // A handler that throws. "share" still arrives below, so one faulty handler does not stop
        // the others.
        events.registerEventHandler(new EventHandler() {
            @Handle(ShareEvent.class)
            private void fail(ShareEvent event) {
                throw new IllegalStateException("handler fault");
            }
        });
        // The subclass has no @Handle method of its own, so dispatch has to find the private one
        // in ShareHandler.
        ShareHandler share = new ShareHandler() { }; // its handler method is in the superclass
        events.registerEventHandler(share);
        // Registered twice, yet "share" is expected once, so a duplicate registration gives no
        // second call.
        events.registerEventHandler(share);
        events.registerEventHandler(new UserLoginHandler() {
            protected void onLoginSuccess(User user) { got.add("login"); }
            protected void onLoginCancel() { got.add("cancel"); }
            protected void onLoginFailed(String message) { got.add("failed " + message); }
        });

        events.dispatchEvent(new ShareEvent(0, null));
        // Status 3 with message "-21" reaches the login handler as "failed -21".
        events.dispatchEvent(new UserLoginEvent(3, null, "-21"));
        // The login handler left after its first event, so this one adds nothing.
        events.dispatchEvent(new UserLoginEvent(1, null));
        events.unregisterEventHandler(share);
        // share is gone and the only handler left for ShareEvent throws, so got stays unchanged.
        events.dispatchEvent(new ShareEvent(1, null));
        assertEquals(Arrays.asList("share", "failed -21"), got);
    }

    @Test
    public void configXmlReachesTheController() throws Exception {
        boot();
        GalvolinController controller = GalvolinController.getInstance();
        // These values come from the app's config file and must reach the controller as written.
        assertEquals("1001", controller.getAppId());
        assertEquals("e6d985131bbdccff", controller.getAppKey());
        assertEquals("tianci", controller.getChannelId());
        assertEquals("1", controller.getPlatformId());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, controller.getScreenOrientation());
        assertFalse(GalvolinController.debug);
        assertEquals("20001", controller.getExtraAttribute("baiduAppId"));
        assertEquals("bd-demo-key", controller.getExtraAttribute("baiduAppKey"));
        assertEquals("1", controller.getExtraAttribute("baiduversion"));
        // extraSDK BAIDU picks the Baidu proxy
        assertTrue(GalvolinPlatform.getInstance() instanceof BAIDUPlatformProxy);
        GalvolinRunConfig config = GalvolinRunConfig.initFromXML(RuntimeEnvironment.getApplication());
        assertTrue(config.enableCheckVersion());
        assertNull(config.getLocale());
        // no locale in the file: the device's language
        assertEquals(RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage(),
                controller.getAppLanguage());
    }

    @Test
    public void inputChecksOfTheLoginScreens() {
        // Accepted: letters only, letters and digits in either order, and an 11-digit number
        // starting with 1.
        for (String name : new String[] {"abc", "abc123", "123abc", "13800000000"}) {
            assertNull(name, VerifyUtil.checkUsername(name));
        }
        // Whitespace only counts as blank, not as a bad format.
        assertEquals(notNull(GalvolinString.username_blank), VerifyUtil.checkUsername(" "));
        // Rejected: digits only, an underscore, and 11 digits not starting with 1.
        for (String name : new String[] {"12345", "ab_c1", "23800000000"}) {
            assertEquals(name, notNull(GalvolinString.username_format_incorrect), VerifyUtil.checkUsername(name));
        }
        assertNull(VerifyUtil.checkMobile("13912345678"));
        assertEquals(notNull(GalvolinString.mobile_blank), VerifyUtil.checkMobile(""));
        // A mobile has to be exactly 11 digits starting with 1. These cases fail on the first
        // digit, on 10 digits, on 12 digits and on a letter.
        for (String mobile : new String[] {"23912345678", "1391234567", "139123456789", "1391234567a"}) {
            assertEquals(mobile, notNull(GalvolinString.mobile_format_incorrect), VerifyUtil.checkMobile(mobile));
        }
        // Exactly six digits, and a leading zero is fine. null counts as blank.
        assertNull(VerifyUtil.checkCode("012345"));
        assertEquals(notNull(GalvolinString.code_blank), VerifyUtil.checkCode(null));
        for (String code : new String[] {"12345", "1234567", "12a456"}) {
            assertEquals(code, notNull(GalvolinString.code_format_incorrect), VerifyUtil.checkCode(code));
        }
        assertNull(VerifyUtil.checkPassword("abc123"));
        // 32 characters is the longest accepted password, and the last case below, at 33, is
        // rejected.
        assertNull(VerifyUtil.checkPassword("a1234567890123456789012345678901"));
        assertEquals(notNull(GalvolinString.password_blank), VerifyUtil.checkPassword(""));
        // Rejected: 5 characters, a space, a symbol and 33 characters.
        for (String password : new String[] {"abc12", "abc 123", "abc12!", "a12345678901234567890123456789012"}) {
            assertEquals(password, notNull(GalvolinString.password_format_incorrect), VerifyUtil.checkPassword(password));
        }
    }

    @Test
    public void sessionKeepsNamesNewestFirstAndTheTokenUntilLogout() throws Exception {
        boot();
        GalvolinController controller = GalvolinController.getInstance();
        UserSessionManager session = controller.getUserSession();
        // a login by name keeps the name and the token
        controller.notifyNormalLoginSuccess("", "zed9", "abc123", "u501", "Zed", "tok501");
        // The sleeps give every saved name a later time, so the newest-first order is not decided
        // by equal times.
        Thread.sleep(5);
        session.saveHistoryUserName("amy1");
        Thread.sleep(5);
        session.saveHistoryUserName("bob2");
        Thread.sleep(5);
        // Saving zed9 again moves it to the front instead of adding a second entry.
        session.saveHistoryUserName("zed9");
        assertEquals(Arrays.asList("zed9", "bob2", "amy1"), session.getHistoryUserNames());
        session.removeHistoryUserName("bob2");
        assertEquals(Arrays.asList("zed9", "amy1"), session.getHistoryUserNames());

        // A fresh manager still finds the token, so it was saved to storage.
        assertEquals("tok501", restarted().getCachedUser().getToken());
        // the server doesn't know the token: the logout still clears it
        session.requestLogout();
        assertNull(session.getActiveUser());
        assertNull(restarted().getCachedUser());
    }

    /** The session of the next start, read from what this one saved. */
    private static UserSessionManager restarted() throws Exception {
        // Built apart from the controller, so it sees only what was saved, as at the next start.
        UserSessionManager session = new UserSessionManager();
        session.init(GalvolinRunConfig.initFromXML(RuntimeEnvironment.getApplication()));
        return session;
    }

    @Test
    public void progressDialogShowsOnceAndACloseBeforeItsShowStillCloses() throws Exception {
        AppActivity game = boot();
        GalvolinController controller = GalvolinController.getInstance();
        controller.showProgressDialog(game, "a");
        // The close comes before the looper has run the show.
        controller.closeProgressDialog();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog first = ShadowDialog.getLatestDialog();
        assertNotNull(first);
        // The dialog was made but is not left showing.
        assertFalse(first.isShowing());

        controller.showProgressDialog(game, "b");
        // A second show while one is open is ignored, so the text below stays "b".
        controller.showProgressDialog(game, "c");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second != first && second.isShowing());
        assertEquals("b", ((TextView) second.findViewById(TR.id.gg_progress_dialog_text)).getText().toString());
        controller.closeProgressDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isShowing());
    }

    @Test
    public void aCancelledPermissionRequestIsDenied() throws Exception {
        AppActivity game = boot();
        ShadowToast.reset();
        // Empty permission and result arrays are how a cancelled request arrives, and it must be
        // treated as denied.
        game.onRequestPermissionsResult(1000, new String[0], new int[0]);
        assertEquals(notNull(GalvolinString.permission_check_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSplashDurationThatIsNoNumberStillOpensTheGame() throws Exception {
        String duration = GalvolinString.splash_duration;
        // The static string survives between tests, so finally restores it.
        GalvolinString.splash_duration = "3s";
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            Intent main = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            // Even when the duration cannot be parsed, the splash still opens the game activity.
            assertEquals(AppActivity.class.getName(), main.getComponent().getClassName());
        } finally {
            GalvolinString.splash_duration = duration;
        }
    }

    /**
     * Asserting the expected message non-null first keeps a null message from matching a null
     * result.
     */
    private static String notNull(String message) {
        assertNotNull(message);
        return message;
    }
}
