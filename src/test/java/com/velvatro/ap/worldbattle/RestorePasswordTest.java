/*
 * Registers a phone account, logs it out, then walks through the forget-password stages. The
 * mobile is first badly formed, then has no account, then is the real one. At the confirm stage
 * the test tries a short code, a short password and a wrong code before the real code logs in. The
 * last assertion compares user_id with the one from the first login, so the restore must reach the
 * same account.
 */
package com.velvatro.ap.worldbattle;

import static org.junit.Assert.assertEquals;

import com.cocos.helper.RGAndroidCocosHelper;
import com.galvolin.ui.origin.OriginalLoginActivity;
import com.galvolin.utils.GalvolinString;
import com.galvolin.utils.TR;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;

/** Restore the password of a phone account by SMS code, then log in with the new one. */
public class RestorePasswordTest extends NativeLoginScreens {

    @Test
    public void restoreBySmsCodeLogsInWithTheNewPassword() throws Exception {
        startForcedNativeLogin();
        OriginalLoginActivity login = gameRequestsLogin();
        String mobile = newMobile();
        registerByPhoneToCodeStage(login, mobile);
        codeInput(login).setText(server.smsCode(mobile));
        String userId = new JSONObject(gameLoginSucceeds(login)).getString("user_id");
        RGAndroidCocosHelper.UserLogout();
        // The test waits for the game's logout callback before the next gameRequestsLogin opens
        // the login again.
        await(() -> Cocos2dxJavascriptJavaBridge.awaitScript("js_userLogoutCallback", 100));

        OriginalLoginActivity restore = gameRequestsLogin();
        clickToStage(restore, TR.id.gg_btn_forget_password, TR.id.gg_btn_verification);
        type(restore, TR.id.gg_et_phone_number, "2380000000");
        clickExpectToast(restore, TR.id.gg_btn_verification, GalvolinString.mobile_format_incorrect);
        type(restore, TR.id.gg_et_phone_number, newMobile());
        // This toast text is an app resource read through the activity, unlike the GalvolinString
        // constants used by the other checks.
        clickExpectToast(restore, TR.id.gg_btn_verification, restore.getString(TR.string.gg_phone_number_not_exist));
        type(restore, TR.id.gg_et_phone_number, mobile);
        clickToStage(restore, TR.id.gg_btn_verification, TR.id.gg_btn_confirm);

        String code = server.smsCode(mobile);
        // Dropping the first digit makes the code one character short, so it is refused as a
        // format error. The flipped first digit further down keeps the length and is refused as a
        // validation failure instead.
        type(restore, TR.id.gg_et_verify_code, code.substring(1));
        type(restore, TR.id.gg_et_password, "xyz789");
        clickExpectToast(restore, TR.id.gg_btn_confirm, GalvolinString.code_format_incorrect);
        type(restore, TR.id.gg_et_verify_code, code);
        type(restore, TR.id.gg_et_password, "xy");
        clickExpectToast(restore, TR.id.gg_btn_confirm, GalvolinString.password_format_incorrect);
        type(restore, TR.id.gg_et_verify_code, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        type(restore, TR.id.gg_et_password, "xyz789");
        clickExpectToast(restore, TR.id.gg_btn_confirm, GalvolinString.network_validation_failure);
        type(restore, TR.id.gg_et_verify_code, code);
        // This is a plain click rather than clickExpectToast, because the success path is checked
        // by the game login that follows.
        click(restore, TR.id.gg_btn_confirm);
        assertEquals(userId, new JSONObject(gameLoginSucceeds(restore)).getString("user_id"));
    }
}
