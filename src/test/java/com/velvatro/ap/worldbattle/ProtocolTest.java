/*
 * Runs the request classes of com.galvolin.network against the test server one at a time: boot
 * switches the client out of async mode so that connect returns after the callback has run, and
 * every helper builds an anonymous subclass whose callbacks write a short summary into got, which
 * run returns. Success writes "ok" with a few fields and failure writes "code message", built for
 * expectations by err, so one assertEquals checks both the path taken and the error text. userId
 * and token, filled by the login and guest callbacks, carry a session into later requests of the
 * same test, and unique suffixes keep accounts apart on the server other tests share.
 */
package com.velvatro.ap.worldbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.manager.PaymentManager.PaymentRequest;
import com.galvolin.network.*;
import com.galvolin.utils.EncryptUtil;
import com.galvolin.utils.GalvolinString;
import com.galvolin.utils.PasswordEncryptor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The request classes of com.galvolin.network against the platform server after the program's
 * start, with the client in sync mode: each gets its success answer and an error it handles.
 */
public class ProtocolTest extends AppTest {

    /**
     * Mixed into unique so that calls within the same millisecond still give different values.
     */
    private static int seq;
    /** What the last request answered: "ok ..." or "code message". */
    private String got;
    /**
     * Set by the login and guest callbacks and read by tokenLogin, bind, select, idCard and
     * signIn.
     */
    private String userId;
    private String token;

    @Test
    public void accountRequestsAndTheSign() throws Exception {
        boot();
        String name = "pt" + unique();
        assertEquals("ok", run(register(name)));
        // Registering the same name again is refused with -107 and the username-exists text.
        assertEquals(err(-107, GalvolinString.username_exists), run(register(name)));
        String wrongPassword = err(-104, GalvolinString.network_login_username_password_error);
        assertEquals(wrongPassword, run(login(name, "abc124")));
        assertEquals("ok " + name, run(login(name, "abc123")));
        String id = userId, tok = token;
        // The token handed out by the password login logs in on its own.
        assertEquals("ok " + name, run(tokenLogin(id, tok)));
        // a success answer without the account reaches the caller as a failure
        NetworkRequest noAccount = tokenLogin(id, tok).setRequestAddress(NetworkUtil.getBaseUrl() + "/api/usercenter/exists_user")
                .addParam("mobile", "139" + unique());
        // The server's success answer here holds no account, and the client reports it as code 0
        // with the generic error text.
        assertEquals(err(0, GalvolinString.network_error_handling), run(noAccount));
        assertEquals("ok", run(logout(id, tok)));
        // After logout the old token is refused with the same -104 error as a wrong password.
        assertEquals(wrongPassword, run(tokenLogin(id, tok)));

        run(guest());
        // The expected string is built before run replaces userId, so the second guest login must
        // return the first one's id and report it as not new.
        assertEquals("ok " + userId + " false", run(guest()));

        // signed as NetworkUtil.encodeParams signs: only the app's key passes
        assertEquals("0", run(signed(name, GalvolinController.getInstance().getAppKey())));
        assertEquals("-5", run(signed(name, "0123456789abcdef")));
    }

    @Test
    public void mobileRequestsNeedTheSmsCode() throws Exception {
        boot();
        // The 137 number stays unregistered, for the bind at the end.
        String mobile = "139" + unique(), other = "137" + unique();
        assertEquals("free", run(exists(mobile)));
        assertEquals("ok", run(smsCode(mobile)));
        String wrongCode = err(-122, GalvolinString.network_validation_failure);
        // A code that differs from the one sent is refused with -122; the sent code registers the
        // number.
        assertEquals(wrongCode, run(registerMobile(mobile, wrong(server.smsCode(mobile)))));
        assertEquals("ok " + mobile, run(registerMobile(mobile, server.smsCode(mobile))));
        assertEquals("taken", run(exists(mobile)));
        // With a fresh code the second register fails with -107 for the taken number rather than
        // -122 for the code.
        run(smsCode(mobile));
        assertEquals(err(-107, GalvolinString.network_phone_number_already_register),
                run(registerMobile(mobile, server.smsCode(mobile))));

        assertEquals(wrongCode, run(reset(mobile, wrong(server.smsCode(mobile)))));
        // Reset sets the password to xyz789, and the login that follows proves the new password is
        // in force.
        assertEquals("ok " + mobile + " xyz789", run(reset(mobile, server.smsCode(mobile))));
        assertEquals("ok " + mobile, run(login(mobile, "xyz789")));

        // The guest login fills userId and token, which bind sends along with the new number.
        run(guest());
        run(smsCode(other));
        assertEquals(wrongCode, run(bind(other, wrong(server.smsCode(other)))));
        assertEquals("ok", run(bind(other, server.smsCode(other))));
    }

    @Test
    public void orderRequestsOfTheSignedInUser() throws Exception {
        boot();
        signIn();
        PaymentRequest pay = new PaymentRequest();
        pay.setProductId("gem60");
        pay.setProductName("60 gems");
        pay.setCurrency("CNY");
        pay.setAmount(6);
        pay.setCount(1);
        // substring(3) drops the "ok " in front, so "ok 42" yields "42".
        String orderId = run(order(pay)).substring(3);
        String parameterError = err(-5, GalvolinString.network_parameter_error);
        // An empty product id is refused with the -5 parameter error.
        pay.setProductId("");
        assertEquals(parameterError, run(order(pay)));

        // select answers with the pay page itself, which names the order; an unknown order id gets
        // -5, and so does cancelling one.
        assertTrue(got, run(select(orderId)).contains("Order " + orderId));
        assertEquals(parameterError, run(select("1")));
        assertEquals("ok", run(update(orderId)));
        assertEquals(parameterError, run(update("1")));
    }

    @Test
    public void identityRequestsOfTheSignedInUser() throws Exception {
        boot();
        signIn();
        // Before any ID card is stored the anti-addiction query fails with -212; an empty name is
        // refused with -211, the first valid card stored, the second refused with -210, and the
        // query then succeeds.
        assertEquals(err(-212, GalvolinString.network_information_not_stored), run(antiAddiction()));
        assertEquals(err(-211, GalvolinString.network_invalid_information_submitted), run(idCard("")));
        assertEquals("ok", run(idCard("Li Lei")));
        assertEquals(err(-210, GalvolinString.network_information_already_exists), run(idCard("Li Lei")));
        assertEquals("ok", run(antiAddiction()));
    }

    @Test
    public void messageAndInfoRequests() throws Exception {
        boot();
        // the application's start asked for the IP info
        await(() -> GalvolinController.getInstance().getSystemInfo().ip_info.contains("127.0.0."));

        // a notice type the client never asks for by itself; other tests share the server
        server.notices.put(99, new JSONArray().put(new JSONObject().put("id", 9901).put("subject", "s")));
        // The finally block removes the extra notice type even when the assertion fails, so no
        // other test sees it; "ok 1" counts the one notice in data.
        try {
            assertEquals("ok 1", run(events(99)));
        } finally {
            server.notices.remove(99);
        }
        String failed = err(6, GalvolinString.network_error_handling);
        // Reporting an event id the server does not know fails with code 6 and the generic error
        // text.
        assertEquals(failed, run(report(9902)));

        // badge and events take no user arguments, so they need the controller session that signIn
        // sets up.
        signIn();
        assertTrue(got, run(badge()).startsWith("ok "));
        assertTrue(got, run(events(10)).startsWith("ok "));
        // the server forgets the token that the session still holds
        run(logout(userId, token));
        // With the token forgotten, both requests fail the same way as the unknown report.
        assertEquals(failed, run(badge()));
        assertEquals(failed, run(events(10)));
    }

    /**
     * Sync mode must be set before any run, or run would return got before the callback could fill
     * it.
     */
    private void boot() throws Exception {
        startGame();
        await(() -> GalvolinPlatform.getInstance());
        GalvolinController.getInstance().getClient().setAsync(false);
    }

    /** A new account, signed in as LoginStage signs it in. */
    private void signIn() {
        // After the request-level login, notifyNormalLoginSuccess puts the account into the
        // controller's session, and the assertion checks it became the active user.
        String name = "pt" + unique();
        run(register(name));
        assertEquals("ok " + name, run(login(name, "abc123")));
        GalvolinController.getInstance().notifyNormalLoginSuccess("", name, "abc123", userId, name, token);
        assertEquals(userId, GalvolinController.getInstance().getUserSession().getActiveUser().getUserId());
    }

    private String run(NetworkRequest request) {
        // Clearing got first makes a request that calls no callback return null instead of the
        // previous answer.
        got = null;
        request.connect();
        return got;
    }

    private static String err(int code, String message) {
        // A missing message string would otherwise only show up as "code null" in a failed
        // comparison.
        assertNotNull(message);
        return code + " " + message;
    }

    private static synchronized String unique() {
        // Eight digits from millis times ten plus the counter, modulo 10^8: millis 5000 with seq 3
        // gives 50003, formatted "00050003"; synchronized because seq is shared.
        return String.format("%08d", (System.currentTimeMillis() * 10 + seq++) % 100000000);
    }

    private static String wrong(String code) {
        // One of two fixed six-digit codes, whichever differs from the real one.
        assertNotNull(code);
        return code.equals("000000") ? "111111" : "000000";
    }

    private NetworkRequest signed(String name, String key) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", name);
        params.put("mobile", "0");
        params.put("password", PasswordEncryptor.encrypt("abc123"));
        String data = URLEncoder.encode(new JSONObject(params).toString(), "UTF-8");
        JSONObject body = new JSONObject().put("sign", EncryptUtil.encryptString(data + key)).put("data", data);
        return new NetworkRequest().setRequestAddress(NetworkUtil.getBaseUrl() + "/api/usercenter/login")
                .addParam("", Base64.encodeToString(EncryptUtil.nativeAES(body.toString()), Base64.DEFAULT))
                .setResponse(new Response() {
                    // Only the result code is kept, since the tests compare codes for this
                    // hand-built request.
                    public void onResponse(Result result) { got = "" + result.getCode(); }
                });
    }

    private NetworkRequest register(String name) {
        // Every registered account gets the password abc123, which login and signIn use
        // afterwards.
        return new RegisterUserRequest(name, "abc123") {
            protected void onSuccess(String user, String password, String id, String nick) { got = "ok"; }
            protected void onFailure(int c, String m) { got = c + " " + m; }
        };
    }

    private NetworkRequest login(String account, String password) {
        return new LoginRequest(account, password) {
            // Keeps the session so later requests in the same test can use it.
            protected void onLoginSuccess(String mobile, String username, String pw, String id, String name, String tok) {
                userId = id;
                token = tok;
                got = "ok " + name;
            }
            protected void onLoginFailed(int c, String m) { got = c + " " + m; }
        };
    }

    private NetworkRequest tokenLogin(String id, String tok) {
        return new LoginWithTokenRequest(id, tok) {
            protected void onSuccess(String id, String name, String tok, String tpName, String tpUid) { got = "ok " + name; }
            protected void onFailure(int c, String m) { got = c + " " + m; }
        };
    }

    private NetworkRequest logout(String id, String tok) {
        return new LogoutRequest(id, tok) {
            protected void onLogoutSuccess() { got = "ok"; }
            protected void onLogoutFailed(int c, String m) { got = c + " " + m; }
        };
    }

    private NetworkRequest guest() {
        return new GuestLoginRequest() {
            protected void onGuestLoggedIn(String id, String tok, String name, boolean isNew) {
                userId = id;
                token = tok;
                got = "ok " + id + " " + isNew;
            }
            protected void onGuestFailed(int c, String m) { got = c + " " + m; }
        };
    }

    private NetworkRequest exists(String mobile) {
        // The callback taken tells a free number from a taken one; a failure writes its code and
        // message.
        return new ExistsUserRequest("0", mobile) {
            protected void onUserCheckFailed(int c, String m) { got = c + " " + m; }
            protected void onUserNotExists(String username, String mobile) { got = "free"; }
            protected void onUserExists() { got = "taken"; }
        };
    }

    private NetworkRequest smsCode(String mobile) {
        return new IdentifyCodeRequest(mobile) {
            protected void onIdentifyFailed(int c, String m) { got = c + " " + m; }
            protected void onIdentifyCodeSent() { got = "ok"; }
        };
    }

    private NetworkRequest registerMobile(String mobile, String code) {
        return new RegisterMobileRequest(mobile, code, "abc123") {
            protected void onSuccess(String id, String name, String mobile, String password) { got = "ok " + name; }
            protected void onFailure(int c, String m) { got = c + " " + m; }
        };
    }

    private NetworkRequest reset(String mobile, String code) {
        return new ResetPasswordMobileRequest(mobile, code, "xyz789") {
            protected void onSuccess(String mobile, String password) { got = "ok " + mobile + " " + password; }
            protected void onFailure(int c, String m) { got = c + " " + m; }
        };
    }

    private NetworkRequest bind(String mobile, String code) {
        return new BindMobileRequest(userId, token, mobile, code, "abc123") {
            protected void onSuccess() { got = "ok"; }
            protected void onFailure(int c, String m) { got = c + " " + m; }
        };
    }

    private NetworkRequest order(PaymentRequest pay) {
        return new CreateOrderRequest("pay", pay) {
            protected void onCreateOrderSuccess(String orderId, JSONObject extra) { got = "ok " + orderId; }
            protected void onCreateOrderFailed(int c, String m) { got = c + " " + m; }
        };
    }

    private NetworkRequest select(String orderId) {
        return new SelectPayRequest(userId, orderId) {
            protected void onSuccess(String page) { got = page; }
            protected void onFailure(int c, String m) { got = c + " " + m; }
        };
    }

    private NetworkRequest update(String orderId) {
        return new UpdateOrderRequest(orderId, UpdateOrderRequest.CANCEL) {
            protected void onUpdateOrderSuccess() { got = "ok"; }
            protected void onUpdateOrderFailed(int c, String m) { got = c + " " + m; }
        };
    }

    private NetworkRequest antiAddiction() {
        return new AntiAddictionRequest() {
            protected void onQuerySuccess() { got = "ok"; }
            protected void onQueryFailed(int c, String m) { got = c + " " + m; }
            // This callback leaves got untouched.
            protected void onMinorRestricted(int code, String message) { }
        };
    }

    private NetworkRequest idCard(String name) {
        return new IdCardValidateRequest(name, "110101199001011234", userId, token) {
            protected void onIdCardValidated() { got = "ok"; }
            protected void onIdCardFailed(int c, String m) { got = c + " " + m; }
        };
    }

    private NetworkRequest events(int type) {
        return new EventRequest(type) {
            // Success writes the number of entries in the answer's data array.
            protected void onEventLoaded(JSONObject json) { got = "ok " + json.optJSONArray("data").length(); }
            protected void onEventFailed(int c, String m) { got = c + " " + m; }
        };
    }

    private NetworkRequest report(int id) {
        return new ReportEventRequest(id) {
            protected void onSuccess(JSONObject json) { got = "ok"; }
            protected void onFailure(int c, String m) { got = c + " " + m; }
        };
    }

    private NetworkRequest badge() {
        return new BadgeRequest() {
            protected void onBadgeLoaded(JSONObject json) { got = "ok " + json.optJSONArray("data").length(); }
            protected void onBadgeFailed(int c, String m) { got = c + " " + m; }
        };
    }
}
