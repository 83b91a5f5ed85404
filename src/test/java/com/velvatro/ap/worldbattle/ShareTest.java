/*
 * Covers the share and third-party login paths that the game reaches through RGAndroidCocosHelper.
 * shareScreen opens the started ShareActivity and checks that its caption, text and description
 * match the title, text and link the game passed. The first test backs out, rebuilds the screen
 * from the same intent, then sends an edited text, counting WeChat.requests and MobclickAgent
 * calls around each step. webLogin reads the auth code from the page loaded into the login web
 * view and answers through the page's js2java interface. It returns the callback script the game
 * receives.
 */
package com.velvatro.ap.worldbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cocos.helper.RGAndroidCocosHelper;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.manager.ShareManager;
import com.galvolin.ui.share.ShareActivity;
import com.galvolin.ui.web.WebLoginActivity;
import com.galvolin.utils.TR;
import com.sevenga.engine.thirdplatform.WeChat;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The game's share through the WeChat platform's share screen, and its weibo/QQ web login. */
public class ShareTest extends NativeTest {

    private ShareActivity shareScreen(String title, String text, String link) throws Exception {
        ShareActivity screen = open(ShareActivity.class).get();
        // These assertions run before the screen is returned, so every caller checks that the
        // screen shows what the game asked to share.
        assertEquals(title, ((TextView) screen.findViewById(TR.id.gg_tv_share_caption)).getText().toString());
        assertEquals(text, ((EditText) screen.findViewById(TR.id.gg_et_share)).getText().toString());
        assertEquals(link, ((TextView) screen.findViewById(TR.id.gg_tv_share_description)).getText().toString());
        return screen;
    }

    @Test
    public void sharedTextReachesWeChatAndOnlyASharedOneIsReported() throws Exception {
        startGame();
        assertTrue(RGAndroidCocosHelper.CanPFShare("WeChat"));
        assertFalse(RGAndroidCocosHelper.CanPFShare("weibo"));
        MobclickAgent.calls.clear();
        // This is the request count before any share. Requests added later are read from this
        // index, so requests already in the list are left out.
        int handed = WeChat.requests.size();

        RGAndroidCocosHelper.Share("World Battle", "Join my alliance", "https://www.example.com/invite");
        ShareActivity closed = shareScreen("World Battle", "Join my alliance", "https://www.example.com/invite");
        closed.onBackPressed();
        assertTrue(closed.isFinishing());
        // the screen built again, as after the process was restored, has no request: it closes as Back does
        ShareActivity again = Robolectric.buildActivity(ShareActivity.class, closed.getIntent()).setup().get();
        assertTrue(again.isFinishing());
        // Neither the closed screen nor the rebuilt one handed a request to WeChat or reported the
        // share event.
        assertEquals(handed, WeChat.requests.size());
        assertFalse(MobclickAgent.calls.contains("event:rgwechatshare"));

        RGAndroidCocosHelper.PFShare("WeChat", "Season 2", "Ranked battles open", "https://www.example.com/s2");
        ShareActivity screen = shareScreen("Season 2", "Ranked battles open", "https://www.example.com/s2");
        ((EditText) screen.findViewById(TR.id.gg_et_share)).setText("See you in ranked");
        screen.findViewById(TR.id.gg_tv_sharebtn).performClick();
        assertTrue(screen.isFinishing());
        // This is the one request handed over since the count was taken. It carries the edited
        // text as its message and the link as its description.
        ShareManager.ShareRequest sent = WeChat.requests.get(handed);
        assertEquals("See you in ranked", sent.getMessage());
        assertEquals("https://www.example.com/s2", sent.getDescription());
        // Exactly one report is expected, coming from the share that was actually sent.
        assertEquals(1, Collections.frequency(MobclickAgent.calls, "event:rgwechatshare"));
    }

    /** The game asks for the service's login; the page is answered as its script does for the typed account. */
    private String webLogin(String service, String account) throws Exception {
        Cocos2dxJavascriptJavaBridge.clearScripts();
        RGAndroidCocosHelper.PFLogin(service);
        WebLoginActivity screen = open(WebLoginActivity.class).get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        WebView web = screen.findViewById(TR.id.gg_webview_payment);
        // The test polls until the web view has loaded its page data, which holds the auth code.
        ShadowWebView.LoadDataWithBaseURL page = await(() -> shadowOf(web).getLastLoadDataWithBaseURL());
        assertEquals("https://server1001-service.sdk.example/api/tpuser/" + service + "login", page.baseUrl);
        // The auth code is a hex string in the page's script. It is captured and sent back
        // unchanged.
        Matcher code = Pattern.compile("authcode:\"([0-9a-f]+)\"").matcher(page.data);
        assertTrue(code.find());
        ((WebLoginActivity) shadowOf(web).getJavascriptInterface("js2java")).payResult(new JSONObject()
                .put("ret", 0).put("authmsg", "ok").put("username", account).put("authcode", code.group(1)).toString());
        // The game's callback script starts with the service name. Its full text is returned to
        // the test.
        String answer = await(() -> Cocos2dxJavascriptJavaBridge.awaitScript("js_pfLoginCallback(\"" + service + "\"", 10));
        await(() -> screen.isFinishing());
        return answer;
    }

    @Test
    public void weiboAndQqPagesSignInOnlyTheAccountsTheServerAllows() throws Exception {
        startGame();
        assertTrue(RGAndroidCocosHelper.CanPFLogin("weibo"));
        assertTrue(RGAndroidCocosHelper.CanPFLogin("qq"));
        // The server has not allowed this account, so the callback reports failed.
        assertTrue(webLogin("qq", "t3-stranger").contains("\"failed\""));

        server.allowWebLogin("t3-weibo");
        String answer = webLogin("weibo", "t3-weibo");
        // The callback holds the session JSON between single quotes, so the second piece of the
        // split is that JSON. Its user id and login token must match the controller's active
        // session.
        JSONObject session = new JSONObject(answer.split("'")[1]);
        assertEquals(GalvolinController.getInstance().getUserSession().getActiveUser().getUserId(), session.getString("user_id"));
        assertEquals(GalvolinController.getInstance().getUserSession().getLoginToken(), session.getString("login_token"));
    }
}
