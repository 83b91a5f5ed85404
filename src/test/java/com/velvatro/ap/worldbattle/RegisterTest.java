/*
 * Drives the native login screens through phone registration and the register stages' input
 * checks, using helpers inherited from NativeLoginScreens and the SMS codes held by the test
 * server. The first test takes a fresh mobile to the code stage, types a wrong code and then the
 * real one, and expects the game login to succeed. The second test opens the phone stage and then
 * the other register stage, and checks each format toast.
 */
package com.velvatro.ap.worldbattle;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.galvolin.ui.origin.OriginalLoginActivity;
import com.galvolin.utils.GalvolinString;
import com.galvolin.utils.TR;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Register by phone with the SMS code, and the register stages' checks (by name: NativeLoginTest). */
public class RegisterTest extends NativeLoginScreens {

    @Test
    @Config(qualifiers = "xxhdpi")
    public void registerByPhoneWithSmsCodeLogsTheGameIn() throws Exception {
        startForcedNativeLogin();
        OriginalLoginActivity login = gameRequestsLogin();
        String mobile = newMobile();
        registerByPhoneToCodeStage(login, mobile);
        String code = server.smsCode(mobile);
        // Only the first digit of this code differs from the real one, and the length is kept. A
        // code of 482913 becomes 182913, and 182913 becomes 282913. The code therefore passes the
        // format check, and the server refuses it as a validation failure.
        String wrong = (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
        // Clearing the toasts means awaitToast sees only the toast that this wrong code raises,
        // not an earlier one.
        ShadowToast.reset();
        codeInput(login).setText(wrong);
        awaitToast(GalvolinString.network_validation_failure);
        // the digits show at the layout's 8 sp, 24 px at xxhdpi
        TextView box = (TextView) ((ViewGroup) login.findViewById(TR.id.codeEditView)).getChildAt(1);
        assertEquals(24f, box.getTextSize(), 0f);
        codeInput(login).setText(code);
        gameLoginSucceeds(login);
    }

    @Test
    public void registerStagesRefuseBadMobileNameAndPassword() throws Exception {
        startForcedNativeLogin();
        OriginalLoginActivity login = gameRequestsLogin();
        // Each try changes one field from the try before, so the expected toast names the rule
        // that field broke. For example, 'abc 12' differs from 'abc123' only by the space.
        clickToStage(login, TR.id.gg_btn_fast_registration, TR.id.gg_btn_phone_registered_next);
        type(login, TR.id.gg_et_phone_number, "2380000000");
        type(login, TR.id.gg_et_password, "abc123");
        clickExpectToast(login, TR.id.gg_btn_phone_registered_next, GalvolinString.mobile_format_incorrect);
        type(login, TR.id.gg_et_phone_number, newMobile());
        type(login, TR.id.gg_et_password, "abc 12");
        clickExpectToast(login, TR.id.gg_btn_phone_registered_next, GalvolinString.password_format_incorrect);

        // This stage takes a username. 'abc12' is one character shorter than 'abc123', and the
        // test expects it to be refused as a password once 'newname1' is given as the name.
        clickToStage(login, TR.id.gg_btn_other_register_methods, TR.id.gg_btn_register);
        type(login, TR.id.gg_et_username, "a_b");
        type(login, TR.id.gg_et_password, "abc123");
        clickExpectToast(login, TR.id.gg_btn_register, GalvolinString.username_format_incorrect);
        type(login, TR.id.gg_et_username, "newname1");
        type(login, TR.id.gg_et_password, "abc12");
        clickExpectToast(login, TR.id.gg_btn_register, GalvolinString.password_format_incorrect);
    }
}
