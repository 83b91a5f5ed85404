/*
 * Drives the native login screen end to end with the helpers of NativeLoginScreens: each test
 * starts the app with the native login forced, has the game ask for a login through the JS bridge,
 * acts on the screen's views, then reads the session that the game's js_pfLoginCallback script
 * carries. The tests cover registering by username and later logging back in after a logout, the
 * format and server error toasts of the login stage, and a guest login followed by a saved-token
 * login behind a loading dialog whose switch button falls back to the login screen.
 */
package com.velvatro.ap.worldbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.cocos.helper.RGAndroidCocosHelper;
import com.galvolin.ui.origin.OriginalLoginActivity;
import com.galvolin.utils.GalvolinString;
import com.galvolin.utils.TR;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The native login screen (account login, history, guest, token auto-login). */
public class NativeLoginTest extends NativeLoginScreens {

    @Test
    public void registeredAccountLogsInFromHistoryAndGameGetsTheSession() throws Exception {
        startForcedNativeLogin();
        OriginalLoginActivity login = gameRequestsLogin();
        // Fast registration opens the phone register stage, and its other-methods button leads on
        // to the username register stage, which holds gg_btn_register.
        clickToStage(login, TR.id.gg_btn_fast_registration, TR.id.gg_btn_other_register_methods);
        clickToStage(login, TR.id.gg_btn_other_register_methods, TR.id.gg_btn_register);
        type(login, TR.id.gg_et_username, "tester1");
        type(login, TR.id.gg_et_password, "abc123");
        // Registering also logs in, so gameLoginSucceeds waits for the screen to finish and
        // returns the JSON between the single quotes of the game's success script.
        click(login, TR.id.gg_btn_register);
        String userId = new JSONObject(gameLoginSucceeds(login)).getString("user_id");

        // Waiting for the logout callback before the next PFLogin keeps the two bridge answers
        // apart; the new screen then comes up with the registered username already filled in.
        RGAndroidCocosHelper.UserLogout();
        await(() -> Cocos2dxJavascriptJavaBridge.awaitScript("js_userLogoutCallback", 100));
        login = gameRequestsLogin();
        assertEquals("tester1", ((EditText) login.findViewById(TR.id.gg_et_username)).getText().toString());
        type(login, TR.id.gg_et_password, "abc124");
        // clickExpectToast also asserts the screen is not finishing, so a wrong password leaves
        // the player on the login stage.
        clickExpectToast(login, TR.id.gg_btn_login, GalvolinString.network_login_username_password_error);
        type(login, TR.id.gg_et_password, "abc123");
        click(login, TR.id.gg_btn_login);
        JSONObject session = new JSONObject(gameLoginSucceeds(login));
        // The same user_id as at registration shows that the password login reached the very
        // account just created.
        assertEquals(userId, session.getString("user_id"));
    }

    @Test
    public void loginStageRefusesBadInputAndUnknownAccount() throws Exception {
        startForcedNativeLogin();
        OriginalLoginActivity login = gameRequestsLogin();
        // Each step fixes one field, so each toast names the check that refused it: a bad
        // username, then a bad password, and only with both valid does the server answer that the
        // account does not exist.
        type(login, TR.id.gg_et_username, "12345");
        type(login, TR.id.gg_et_password, "abc123");
        clickExpectToast(login, TR.id.gg_btn_login, GalvolinString.username_format_incorrect);
        type(login, TR.id.gg_et_username, "nobody7");
        type(login, TR.id.gg_et_password, "abc");
        clickExpectToast(login, TR.id.gg_btn_login, GalvolinString.password_format_incorrect);
        type(login, TR.id.gg_et_password, "abc123");
        clickExpectToast(login, TR.id.gg_btn_login, GalvolinString.network_account_not_exist);
    }

    @Test
    public void guestLoginThenAutoLoginWithSavedTokenAndItsSwitchButton() throws Exception {
        startForcedNativeLogin();
        OriginalLoginActivity login = gameRequestsLogin();
        click(login, TR.id.gg_btn_guest_login);
        String userId = new JSONObject(gameLoginSucceeds(login)).getString("user_id");
        // The guest flag is read from the helper the game calls after the login.
        assertTrue(RGAndroidCocosHelper.IsGuestUser());

        // the saved token logs in behind the loading dialog, without the login screen
        Dialog loading = gameRequestsLoginWithSavedToken();
        // The token login shows no screen, so its end is taken as the loading dialog closing; the
        // same user_id comes back, but the user no longer counts as a guest.
        JSONObject session = new JSONObject(gameLoginSucceeds(() -> !loading.isShowing()));
        assertEquals(userId, session.getString("user_id"));
        assertFalse(RGAndroidCocosHelper.IsGuestUser());

        // its switch button stops the token login and opens the login screen instead
        Dialog switching = gameRequestsLoginWithSavedToken();
        // The switch button hides the dialog at once, as asserted on the next line, and starts the
        // login activity, which is then opened and waited on by its guest button.
        switching.findViewById(TR.id.gg_btn_switch).performClick();
        assertFalse(switching.isShowing());
        OriginalLoginActivity again = open(OriginalLoginActivity.class).get();
        await(() -> again.findViewById(TR.id.gg_btn_guest_login));
    }

    /**
     * Clearing ShadowDialog first keeps a dialog from an earlier request from being picked up;
     * only a dialog holding gg_btn_switch counts as the token-login dialog.
     */
    private static Dialog gameRequestsLoginWithSavedToken() throws Exception {
        ShadowDialog.reset();
        RGAndroidCocosHelper.PFLogin("gg");
        // The lambda answers null until that dialog is the latest one shown, so await keeps
        // looking.
        return await(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            return shown != null && shown.findViewById(TR.id.gg_btn_switch) != null ? shown : null;
        });
    }
}
