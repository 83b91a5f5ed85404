package com.velvatro.ap.worldbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;

import com.cocos.helper.RGAndroidCocosHelper;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.event.Handle;
import com.galvolin.event.ShareEvent;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.ui.share.ShareActivity;
import com.galvolin.ui.web.WebLoginActivity;
import com.galvolin.utils.TR;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Share without a third platform, and the third-party web login page. */
public class ShareTest extends AppTest {

    @Test
    public void shareWithoutAThirdPlatformFailsWithoutAShareScreen() throws Exception {
        startGame();
        List<ShareEvent> results = new ArrayList<ShareEvent>();
        GalvolinPlatform.getInstance().registerEventHandler(new EventHandler() {
            @Handle(ShareEvent.class)
            private void onShare(ShareEvent event) {
                results.add(event);
            }
        });
        assertFalse(RGAndroidCocosHelper.CanPFShare("weibo"));
        RGAndroidCocosHelper.Share("World Battle", "Join my alliance", "https://www.example.com/invite");
        RGAndroidCocosHelper.PFShare("weibo", "World Battle", "Join my alliance", "https://www.example.com/invite");
        assertEquals(2, results.size());
        Application app = RuntimeEnvironment.getApplication();
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(new ComponentName(app, ShareActivity.class), started.getComponent());
        }
    }

    /** Opens the weibo login page and answers it as its script does for the typed account. */
    private WebLoginActivity logIn(String account, String[] result) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GalvolinPlatform.getInstance().registerEventHandler(new UserLoginHandler() {
            @Override
            protected void onLoginSuccess(User user) {
                result[0] = "success " + user.getUserId();
            }

            @Override
            protected void onLoginCancel() {
                result[0] = "cancel";
            }

            @Override
            protected void onLoginFailed(String message) {
                result[0] = "failed";
            }
        });
        WebLoginActivity screen = Robolectric.buildActivity(WebLoginActivity.class,
                new Intent(app, WebLoginActivity.class).putExtra("service", "weibo")).setup().get();
        WebView web = screen.findViewById(TR.id.gg_webview_payment);
        ShadowWebView.LoadDataWithBaseURL page = await(() -> shadowOf(web).getLastLoadDataWithBaseURL());
        assertEquals("https://server1001-service.sdk.example/api/tpuser/weibologin", page.baseUrl);
        Matcher code = Pattern.compile("authcode:\"([0-9a-f]+)\"").matcher(page.data);
        assertTrue(code.find());
        ((WebLoginActivity) shadowOf(web).getJavascriptInterface("js2java")).payResult(new JSONObject()
                .put("ret", 0).put("authmsg", "ok").put("username", account).put("authcode", code.group(1)).toString());
        await(() -> result[0]);
        assertTrue(screen.isFinishing());
        return screen;
    }

    @Test
    public void webLoginSignsInOnlyTheAccountTheServerAllows() throws Exception {
        startGame();
        String[] result = new String[1];
        logIn("t3-stranger", result);
        assertEquals("failed", result[0]);
        assertNull(GalvolinController.getInstance().getUserSession().getActiveUser());

        server.allowWebLogin("t3-weibo");
        result[0] = null;
        logIn("t3-weibo", result);
        User user = GalvolinController.getInstance().getUserSession().getActiveUser();
        assertEquals("success " + user.getUserId(), result[0]);
        assertEquals("sample_app_t3-weibo", user.getDisplayName());
    }
}
