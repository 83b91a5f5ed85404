/*
 * Runs the Baidu channel against the BDGameSDK stub, whose static switches choose each outcome:
 * cancel the next login, a pay result, or an invalidated session. Every test starts the game and
 * logs in through baiduLogin before it checks the script the bridge hands to the game. The login
 * test checks that the session code given to the game matches the controller's active user and the
 * Baidu uid. The pay test checks that failure and success reach the game and that UMeng gets
 * purchase events only for the paid order. The exit test checks that GameOver reaches the exit
 * handler.
 */
package com.velvatro.ap.worldbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.baidu.gamesdk.BDGameSDK;
import com.cocos.helper.RGAndroidCocosHelper;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

/** The Baidu channel (config extraSDK=BAIDU): login, pay and exit through the Baidu game SDK. */
public class BaiduChannelTest extends AppTest {

    /** The game's login call after the start; returns the login callback script once it succeeded. */
    static String baiduLogin() throws Exception {
        // Cleared so the awaited script comes from this login and not from an earlier one.
        Cocos2dxJavascriptJavaBridge.clearScripts();
        RGAndroidCocosHelper.PFLogin("baidu");
        String script = await(() -> Cocos2dxJavascriptJavaBridge.awaitScript("js_pfLoginCallback", 50));
        // The script itself is the assertion message, so a failure shows what the game got.
        assertTrue(script, script.contains("\"success\""));
        return script;
    }

    @Test
    public void loginGoesThroughBaiduAndServerAndEndsWithTheSession() throws Exception {
        AppActivity game = startGame();
        // Closed first, so seeing it shown later proves that the login opened it.
        BDGameSDK.closeFloatView(game);
        Cocos2dxJavascriptJavaBridge.clearScripts();
        BDGameSDK.cancelNextLogin();
        RGAndroidCocosHelper.PFLogin("baidu");
        String cancelled = await(() -> Cocos2dxJavascriptJavaBridge.awaitScript("js_pfLoginCallback", 50));
        // A cancel reaches the game as failed, with an empty code in single quotes and the reason
        // "cancel".
        assertTrue(cancelled, cancelled.contains("\"failed\",'',\"cancel\""));
        assertFalse(BDGameSDK.isFloatViewShown());

        String script = baiduLogin();
        // the server's session for the Baidu account goes to the game
        User user = GalvolinController.getInstance().getUserSession().getActiveUser();
        // Cuts out the JSON between the first '{' and the last '}', which is the
        // {"user_id","login_token"} code.
        JSONObject code = new JSONObject(script.substring(script.indexOf('{'), script.lastIndexOf('}') + 1));
        assertEquals(user.getUserId(), code.getString("user_id"));
        assertEquals(user.getToken(), code.getString("login_token"));
        // The Baidu uid is kept on the platform user as its third-platform id.
        assertEquals(BDGameSDK.getLoginUid(), user.getThirdPlatformUserId());
        assertTrue(await(BDGameSDK::isFloatViewShown));

        Cocos2dxJavascriptJavaBridge.clearScripts();
        // Baidu ending the session has to reach the game as a logout.
        BDGameSDK.invalidateSession();
        await(() -> Cocos2dxJavascriptJavaBridge.awaitScript("js_userLogoutCallback", 50));
    }

    @Test
    public void payIsFailedUntilBaiduSaysPaidThenSucceedsWithPurchaseEvents() throws Exception {
        startGame();
        baiduLogin();
        MobclickAgent.calls.clear();
        RGAndroidCocosHelper.Pay("diamond_680", "g-unpaid", "680 diamonds", 1, "role-1", "");
        String failed = await(() -> Cocos2dxJavascriptJavaBridge.awaitScript("js_PayCallBack", 50));
        assertTrue(failed, failed.contains("\"result\":\"failed\"") && failed.contains("g-unpaid"));
        // 6800 cents is 68 CNY. The stub pays as failed until setNextPayResult says otherwise.
        assertEquals(6800, BDGameSDK.lastPayOrder().getTotalPriceCent());
        // A failed pay must report no purchase.
        assertFalse(MobclickAgent.calls.contains("event:purchase"));

        Cocos2dxJavascriptJavaBridge.clearScripts();
        BDGameSDK.setNextPayResult(BDGameSDK.SUCCESS);
        RGAndroidCocosHelper.Pay("diamond_680", "g-paid", "680 diamonds", 1, "role-1", "");
        String paid = await(() -> Cocos2dxJavascriptJavaBridge.awaitScript("js_PayCallBack", 50));
        String orderId = BDGameSDK.lastPayOrder().getCooperatorOrderSerial();
        // The orderId the game gets is the cooperator order serial that was sent to Baidu.
        assertTrue(paid, paid.contains("\"result\":\"success\"") && paid.contains("\"orderId\":\"" + orderId + "\""));
        // the purchase and, at 68 CNY, the over-30 event reach UMeng
        int purchase = MobclickAgent.calls.indexOf("event:purchase");
        // 6800 cents divided by 100 is reported as "68.0".
        assertEquals("68.0", MobclickAgent.eventParams.get(purchase).get("price"));
        assertEquals("g-paid", MobclickAgent.eventParams.get(purchase).get("gameorderid"));
        int over30 = MobclickAgent.calls.indexOf("event:rgevent_pay_over30rmb");
        assertEquals("g-paid", MobclickAgent.eventParams.get(over30).get("orderid"));
    }

    @Test
    public void gameOverRunsTheGameExitHandlerAfterBaiduConfirms() throws Exception {
        startGame();
        baiduLogin();
        assertTrue(await(BDGameSDK::isFloatViewShown));
        // true means GameOver took over the exit, which goes through Baidu's confirmation first.
        assertTrue(RGAndroidCocosHelper.GameOver());
        // the exit handler kills the process (shadowed: recorded, not done)
        assertTrue(await(() -> ShadowProcess.wasKilled(Process.myPid())));
        // The exit also closes the Baidu float view.
        assertFalse(BDGameSDK.isFloatViewShown());
    }
}
