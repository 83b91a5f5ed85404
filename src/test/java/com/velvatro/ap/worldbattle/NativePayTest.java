/*
 * Walks the game's pay call through the native platform as a guest: RGAndroidCocosHelper.Pay
 * creates an order and starts PayActivity, whose WebView page and js2java bridge send the result
 * back to the game as a script holding the game's order id. The one test runs in sequence on a
 * single guest session: an unknown item fails, an unpaid order is cancelled through the close and
 * back confirm dialogs, an order marked paid on the test server succeeds, and the guest-bind
 * prompt that follows binds a mobile using the SMS code read from the server.
 */
package com.velvatro.ap.worldbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import com.cocos.helper.RGAndroidCocosHelper;
import com.galvolin.network.NetworkUtil;
import com.galvolin.ui.TouristsBindActivity;
import com.galvolin.ui.pay.PayActivity;
import com.galvolin.utils.GalvolinString;
import com.galvolin.utils.TR;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The game's pay through the platform's order, pay page and result; the guest bind. */
public class NativePayTest extends NativeTest {

    @Test
    public void payCancelledThenPaidOnlyOnceServerConfirmsThenGuestBinds() throws Exception {
        startNative();
        loginAsGuest();
        // For an unknown product the game hears "failed" for its order g0.
        RGAndroidCocosHelper.Pay("no_such_item", "g0", "?", 1, "role1", "");
        assertEquals("failed", payResult("g0").getString("result"));

        // an unpaid order: its page offers no pay result; cancelling needs the dialog's confirm
        RGAndroidCocosHelper.Pay("diamond_60", "g1", "60 diamonds", 1, "role1", "ext");
        // Robolectric does not launch started activities by itself, so the started PayActivity
        // intent is built by hand; started passes over any other activity started before it.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, started(PayActivity.class)).setup().get();
        // page waits for the HTML the activity loads with loadDataWithBaseURL; an unpaid order's
        // page holds no payResult call.
        assertFalse(page(pay).contains("payResult"));
        // a link to another site loads without the result bridge; the pay server's next page has it
        WebView web = pay.findViewById(TR.id.gg_webview_payment);
        // Calling the WebViewClient directly stands in for the page navigating: a link to another
        // host gets no js2java interface, while a URL under NetworkUtil.getBaseUrl() gets
        // PayActivity itself registered as js2java.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://checkout.provider.example/pay");
        assertNull(shadowOf(web).getJavascriptInterface("js2java"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, NetworkUtil.getBaseUrl() + "/mobile/pay/result");
        assertEquals(pay, shadowOf(web).getJavascriptInterface("js2java"));
        // Close opens a confirm dialog whose negative button keeps the screen; the back key opens
        // one too, and only its positive button cancels, sending "cancel" for g1 and finishing the
        // activity.
        pay.findViewById(TR.id.gg_btn_close).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(pay.isFinishing());
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("cancel", payResult("g1").getString("result"));
        assertTrue(pay.isFinishing());

        // an order the payment provider confirmed: the page hands its result to js2java
        RGAndroidCocosHelper.Pay("diamond_300", "g2", "300 diamonds", 1, "role1", "ext");
        // The intent is taken before the activity is built so that its orderId can be marked paid
        // on the test server first; the page built afterwards then holds the payResult call.
        Intent intent = started(PayActivity.class);
        String orderId = intent.getStringExtra("orderId");
        assertTrue(server.markPaid(orderId));
        pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        // The lazy group stops at the first closing brace that is followed by a closing
        // parenthesis, so for payResult(JSON.stringify({"a":{"b":1}})) it captures {"a":{"b":1}}.
        Matcher m = Pattern.compile("payResult\\(JSON.stringify\\((\\{.*?\\})\\)").matcher(page(pay));
        assertTrue(m.find());
        // Calling payResult directly does what the page's script would do through js2java.
        pay.payResult(m.group(1));
        JSONObject paid = payResult("g2");
        assertEquals("success", paid.getString("result"));
        // The game is told success together with the platform's order id from the intent.
        assertEquals(orderId, paid.getString("orderId"));

        // the guest is asked to bind a mobile: code by SMS, then bind
        AlertDialog prompt = await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Other alert dialogs may be shown too, so the prompt is picked by its bind-mobile
            // message.
            return GalvolinString.guest_bind_mobile_text.equals(shadowOf(d).getMessage()) ? d : null;
        });
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TouristsBindActivity bind = open(TouristsBindActivity.class).get();
        // The last eight digits of nanoTime give a number unlikely to be registered already on the
        // server the tests share.
        String mobile = "139" + String.format("%08d", System.nanoTime() % 100000000L);
        ((EditText) bind.findViewById(TR.id.gg_et_phone_number)).setText(mobile);
        bind.findViewById(TR.id.gg_tv_get_validate_code).performClick();
        // The test server keeps the code it sent, and await waits until the bind screen's request
        // has reached it.
        String code = await(() -> server.smsCode(mobile));
        ((EditText) bind.findViewById(TR.id.gg_et_password)).setText("abc123");
        EditText codeField = bind.findViewById(TR.id.gg_et_bind_verify_code);
        // Adding one and wrapping keeps six digits and always differs from the real code: 123456
        // becomes 123457, 999999 becomes 000000.
        codeField.setText(String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        bind.findViewById(TR.id.gg_bt_tourist_bind).performClick();
        // The wrong code is refused with the validation toast and the bind screen stays open; the
        // real code then binds and closes it.
        await(() -> GalvolinString.network_validation_failure.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());
        codeField.setText(code);
        bind.findViewById(TR.id.gg_bt_tourist_bind).performClick();
        await(() -> bind.isFinishing());
    }

    /**
     * getLastLoadDataWithBaseURL is null until the activity has loaded its page, so await keeps
     * polling until the HTML is there.
     */
    private static String page(PayActivity pay) throws Exception {
        WebView web = pay.findViewById(TR.id.gg_webview_payment);
        return await(() -> shadowOf(web).getLastLoadDataWithBaseURL() == null ? null
                : shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    /** The pay result the game received for its order. */
    private static JSONObject payResult(String gameOrderId) throws Exception {
        // The script is found by the quoted gameOrderId it contains; cutting from its first { to
        // its last } keeps the whole JSON argument, nested objects included.
        String script = await(() -> Cocos2dxJavascriptJavaBridge.awaitScript("\"gameOrderId\":\"" + gameOrderId + "\"", 10));
        return new JSONObject(script.substring(script.indexOf('{'), script.lastIndexOf('}') + 1));
    }
}
