/*
 * Checks the floating ball the platform shows over the native game after a guest login. It covers
 * the ball's pixel size, its badge count from the server, its popup menu items, and when the ball
 * hides. The first test follows the user-center item into the web screen and checks which pages
 * get the login token. The second checks that a logout keeps the ball away until the next login;
 * shownBall and tap drive the shared FloatBallWindow instance in both tests.
 */
package com.velvatro.ap.worldbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cocos.helper.RGAndroidCocosHelper;
import com.galvolin.entity.User;
import com.galvolin.service.FloatBallWindow;
import com.galvolin.ui.user.OriginalUserCenterWebActivity;
import com.galvolin.utils.GalvolinString;
import com.galvolin.utils.TR;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The float ball after native login, its badge, its popup items, hidden on pause. */
@Config(qualifiers = "xhdpi")
public class FloatBallTest extends NativeTest {

    @Test
    public void ballWithBadgeAndPopupItems() throws Exception {
        // Three badge entries, so the badge text below is expected to read 3.
        server.badges = new JSONArray("[{\"id\":1},{\"id\":2},{\"id\":3}]");
        ActivityController<AppActivity> game = startNative();
        User user = loginAsGuest();

        FloatBallWindow ball = shownBall();
        // The xhdpi qualifier on the class sets the density to 2, so 40 dp becomes 80 pixels on
        // each side.
        assertEquals(80, ball.getWidth()); // 40 dp at xhdpi
        assertEquals(80, ball.getHeight());

        game.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ball.isShowing());
        game.resume();
        // Resuming brings the ball back, and shownBall waits until it is showing.
        ball = shownBall();
        TextView badge = (TextView) ball.getContentView().findViewById(TR.id.gg_tv_num_text);
        assertEquals("3", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        tap(ball);
        onScreen(TR.id.gg_tx_float_user_center).performClick();
        // Choosing a menu item hides both the ball and its menu before the web screen opens.
        assertFalse(ball.isShowing());
        assertNull(onScreen(TR.id.gg_tx_float_user_center));
        ActivityController<OriginalUserCenterWebActivity> center = open(OriginalUserCenterWebActivity.class);
        // The web screen receives the player's token as its loginToken extra.
        assertEquals(user.getToken(), center.getIntent().getStringExtra("loginToken"));
        WebView web = (WebView) center.get().findViewById(TR.id.gg_webview_user_center);
        await(() -> shadowOf(web).getLastLoadedUrl());
        assertEquals(GalvolinString.usercenter_web_url_string, shadowOf(web).getLastLoadedUrl());
        // the login token goes only to a page shown from the user center's host, not to another
        // host's page while it loads the next
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, "https://other.example/page", false);
        shadowOf(web).getWebViewClient().onPageStarted(web, GalvolinString.usercenter_web_url_string + "/info", null);
        // No token here: the visited-history host still belongs to the other site, even though the
        // started page is on the user center's host.
        assertFalse(new JSONObject(center.get().getInfo()).has("login_token"));
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, GalvolinString.usercenter_web_url_string + "/info", false);
        JSONObject info = new JSONObject(center.get().getInfo());
        assertEquals(user.getUserId(), info.getString("user_id"));
        assertEquals(user.getToken(), info.getString("login_token"));

        // Back on the user center finishes it, after which the ball is shown again.
        center.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(center.get().isFinishing());
        ball = shownBall();

        // the menu closes as the ball docks five seconds on; the next tap opens it again
        tap(ball);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(onScreen(TR.id.gg_tx_float_logout));
        tap(ball);
        onScreen(TR.id.gg_tx_float_logout).performClick();
        // The logout item reaches the game as a js_userLogoutCallback script, and it removes both
        // the ball and its menu.
        assertNotNull(await(() -> Cocos2dxJavascriptJavaBridge.awaitScript("js_userLogoutCallback", 10)));
        assertFalse(ball.isShowing());
        assertNull(onScreen(TR.id.gg_tx_float_logout));
    }

    @Test
    public void noBallAfterTheGameLogsOutUntilTheNextLogin() throws Exception {
        ActivityController<AppActivity> game = startNative();
        loginAsGuest();
        assertTrue(RGAndroidCocosHelper.IsGuestUser());
        shownBall();
        RGAndroidCocosHelper.UserLogout();
        assertNotNull(await(() -> Cocos2dxJavascriptJavaBridge.awaitScript("js_userLogoutCallback", 10)));
        // After the game's logout the user is no longer a guest, and a pause followed by a resume
        // must not bring the ball back.
        assertFalse(RGAndroidCocosHelper.IsGuestUser());
        game.pause();
        game.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FloatBallWindow.getInstance().isShowing());

        Cocos2dxJavascriptJavaBridge.clearScripts();
        loginAsGuest();
        shownBall();
    }

    private static FloatBallWindow shownBall() throws Exception {
        // The supplier gives null while the ball is hidden, so await only gets the shared
        // FloatBallWindow once it is showing.
        return await(() -> FloatBallWindow.getInstance().isShowing() ? FloatBallWindow.getInstance() : null);
    }

    private static void tap(FloatBallWindow ball) {
        View window = ball.getContentView().getRootView();
        // Down and up at the same point (10, 600) on the ball window's root view, with no move
        // between them, so the pair acts as a tap and not a drag.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 600, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 600, 0));
    }
}
