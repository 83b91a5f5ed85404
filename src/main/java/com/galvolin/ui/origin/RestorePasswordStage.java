/*
 * Second step of password recovery. The mobile comes from the fragment arguments; the user types
 * the code sent to it and a new password. A ResetPasswordMobileRequest is then followed by a
 * LoginRequest. A 60-second CountDownTimer drives the get-code button, which is disabled and shows
 * the seconds left on each tick. The return icon and onVerifyHook cancel the timer and go back to
 * the check-phone stage, while the close icon ends the flow with finishLogin(true).
 */
package com.galvolin.ui.origin;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.network.IdentifyCodeRequest;
import com.galvolin.network.LoginRequest;
import com.galvolin.network.ResetPasswordMobileRequest;
import com.galvolin.ui.views.InputFieldController;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;
import com.galvolin.utils.VerifyUtil;

public class RestorePasswordStage extends LoginBaseFragment {

    private InputFieldController verifyCodeField;
    private InputFieldController passwordField;
    private TextView getCodeButton;
    /**
     * Static, so it is shared by all instances of this class; each onCreateView replaces it with a
     * new 60-second timer.
     */
    private static ValidateCodeTimer codeTimer;
    /**
     * Phone number read from the arguments; it is used for the code request, for the reset and as
     * the login account.
     */
    private String mobile;
    /**
     * Starts true, so the first eye tap reveals the password and sets the flag to false.
     */
    private Boolean passwordVisible = true;
    private ImageView eyeButton;

    @Override
    protected void onVerifyHook() {
        // The countdown is stopped before switching stages, so its ticks no longer update this
        // screen's button.
        codeTimer.cancel();
        ((OriginalLoginActivity) getActivity()).showCheckPhoneStage();
    }

    @Override
    protected void onResetHook() {
        verifyCodeField.setText("");
        passwordField.setText("");
        super.onResetHook();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Read under the key mobile. If it is missing, onVerifyHook below sends the user back, but
        // the view is still built and returned.
        mobile = getArguments().getString("mobile");

        // 60 s countdown with 1 s ticks, made before onVerifyHook cancels it.
        codeTimer = new ValidateCodeTimer(60 * 1000, 1000);

        if (mobile == null) {
            onVerifyHook();
        }

        View rootView = inflater.inflate(TR.layout.gg_restore_password, null);
        rootView.findViewById(TR.id.gg_iv_return).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onVerifyHook();
            }
        });

        rootView.findViewById(TR.id.gg_iv_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishLogin(true);
            }
        });

        verifyCodeField = new InputFieldController((EditText) rootView.findViewById(TR.id.gg_et_verify_code),
                (ImageView) rootView.findViewById(TR.id.gg_iv_verify_code_clear),
                (ImageView) rootView.findViewById(TR.id.gg_iv_verify_code_alert));

        passwordField = new InputFieldController((EditText) rootView.findViewById(TR.id.gg_et_password),
                (ImageView) rootView.findViewById(TR.id.gg_iv_password_clear),
                (ImageView) rootView.findViewById(TR.id.gg_iv_password_alert));

        getCodeButton = (TextView) rootView
                .findViewById(TR.id.gg_btn_get_validate_code);
        getCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any running countdown is stopped before a new code is asked for. The timer
                // restarts from 60 seconds only when the server reports that the code was sent.
                codeTimer.cancel();
                new IdentifyCodeRequest(mobile) {

                    @Override
                    protected void onIdentifyCodeSent() {
                        codeTimer.start();
                    }

                    @Override
                    protected void onIdentifyFailed(int code, String reason) {
                        // On failure the timer stays cancelled and only the reason is shown.
                        showErrorAndReturn(reason);
                    }
                }.connect();
            }
        });

        final EditText passwordEdit = (EditText) rootView.findViewById(TR.id.gg_et_password);

        eyeButton = (ImageView) rootView.findViewById(TR.id.gg_iv_eye);
        eyeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (passwordVisible) {
                    eyeButton.setBackgroundResource(TR.drawable.gg_ui_eye);
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    eyeButton.setBackgroundResource(TR.drawable.gg_ui_eye_not_click);
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
                passwordVisible = !passwordVisible;

            }
        });

        rootView.findViewById(TR.id.gg_btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String code = verifyCodeField.getText().trim().toString();
                final String password = passwordField.getText().trim().toString();
                // checkCode returns a message for a bad code or null for a good one. The message
                // is shown and the field is marked, and the password is checked only after the
                // code passes.
                String codeError = VerifyUtil.checkCode(code);
                if (codeError != null) {
                    showErrorAndReturn(codeError);
                    verifyCodeField.showErrorIcon();
                    return;
                }

                if (!validatePassword(password)) {
                    passwordField.showErrorIcon();
                    return;
                }
                // On success, logs in with the mobile and password returned by the reset rather than
                // the typed values.
                new ResetPasswordMobileRequest(mobile, code, password) {

                    @Override
                    protected void onSuccess(String mobile, String password) {
                        // The login uses the mobile as the account, together with the new
                        // password.
                        new LoginRequest(mobile, password) {
                            @Override
                            protected void onLoginSuccess(String mobile, String username,
                                                              String password, String userId, String displayName,
                                                              String loginToken) {

                                GalvolinController.getInstance()
                                        .notifyNormalLoginSuccess(mobile, username, password,
                                                userId, displayName, loginToken);

                                // As in the other stages, success closes with finishLogin(false).
                                finishLogin(false);
                            }

                            @Override
                            protected void onLoginFailed(int code, String reason) {
                                showErrorAndReturn(reason);
                            }
                        }.connect();
                    }

                    @Override
                    protected void onFailure(int code, String reason) {
                        showErrorAndReturn(reason);
                    }
                }.connect();
            }
        });

        return rootView;
    }

    /**
     * Ticks once per second while running; each tick and the finish update getCodeButton.
     */
    class ValidateCodeTimer extends CountDownTimer {

        public ValidateCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            Debug.d("RestorePasswordByPhoneNumberStage", "onFinish ");
            // When the time runs out, the button is enabled again with its normal label.
            getCodeButton.setEnabled(true);
            getCodeButton.setText(TR.string.gg_get_verify_code);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Debug.d("RestorePasswordByPhoneNumberStage", "onTick " + millisUntilFinished);
            getCodeButton.setEnabled(false);
            // Integer division truncates, so with 59500 ms left the label reads 59 s.
            getCodeButton.setText(millisUntilFinished / 1000 + " s");
        }

    }
}
