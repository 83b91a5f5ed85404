/*
 * Collects a phone number and password for phone sign-up. It checks that the number is unused,
 * asks the server to send a verification code, and then hands both values to the verification-code
 * stage. Moves to the login, register and verification stages go through casts of the host
 * activity to OriginalLoginActivity. The next button validates the phone and then the password
 * before any request is made. The two requests are chained, so IdentifyCodeRequest starts only
 * from the not-exists callback of ExistsUserRequest.
 */
package com.galvolin.ui.origin;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.galvolin.network.ExistsUserRequest;
import com.galvolin.network.IdentifyCodeRequest;
import com.galvolin.ui.views.InputFieldController;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;
import com.galvolin.utils.GalvolinString;

public class RegisterByPhoneNumberStage extends LoginBaseFragment {

    private View rootView;
    private InputFieldController phoneField;
    private InputFieldController passwordField;
    /**
     * Starts true, so the first eye tap shows plain text through HideReturnsTransformationMethod
     * and sets the flag to false; each later tap flips it again.
     */
    private Boolean passwordVisible = true;
    private ImageView eyeButton;

    /**
     * A completed verification leads back to the login stage.
     */
    @Override
    protected void onVerifyHook() {
        ((OriginalLoginActivity) getActivity()).showLoginStage();
    }

    @Override
    protected void onResetHook() {
        phoneField.setText("");
        passwordField.setText("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(TR.layout.gg_register_by_phone_number_stage, null);
        rootView.findViewById(TR.id.gg_iv_return).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((OriginalLoginActivity) getActivity()).showLoginStage();
            }
        });

        rootView.findViewById(TR.id.gg_iv_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Close leaves the whole login flow with finishLogin(true), while the return icon
                // only goes back to the login stage.
                finishLogin(true);
            }
        });

        phoneField = new InputFieldController((EditText) rootView.findViewById(TR.id.gg_et_phone_number),
                (ImageView) rootView.findViewById(TR.id.gg_iv_phone_number_clear),
                (ImageView) rootView.findViewById(TR.id.gg_iv_phone_number_alert));

        passwordField = new InputFieldController((EditText) rootView.findViewById(TR.id.gg_et_password),
                (ImageView) rootView.findViewById(TR.id.gg_iv_password_clear),
                (ImageView) rootView.findViewById(TR.id.gg_iv_password_alert));

        final EditText passwordEdit = (EditText) rootView.findViewById(TR.id.gg_et_password);

        // The toggle changes only the transformation of the password edit; the text itself is left
        // as it is.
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

        rootView.findViewById(TR.id.gg_btn_other_register_methods).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((OriginalLoginActivity) getActivity()).showRegisterStage();
                    }
                });

        rootView.findViewById(TR.id.gg_btn_phone_registered_next).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both values are trimmed before the checks. The phone is checked first,
                        // so when both are wrong only the phone field shows its error icon.
                        final String phone = phoneField.getText().trim();
                        final String password = passwordField.getText().trim();

                        if (!validatePhone(phone)) {
                            phoneField.showErrorIcon();
                            return;
                        }

                        if (!validatePassword(password)) {
                            passwordField.showErrorIcon();
                            return;
                        }

                        // The flow goes on only through onUserNotExists. The other two callbacks just
                        // show an error and stay here.
                        new ExistsUserRequest("0", phone) {

                            @Override
                            protected void onUserExists() {
                                showErrorAndReturn(GalvolinString.registered_phone_exist);
                            }

                            @Override
                            protected void onUserNotExists(String username, final String mobile) {
                                Debug.w("CheckPhoneNumberExistStage", "onCanRigister "
                                        + username + " , " + mobile);

                                // The code is requested for the mobile the server returned, not
                                // for the typed phone string.
                                new IdentifyCodeRequest(mobile) {

                                    @Override
                                    protected void onIdentifyCodeSent() {

                                        // The next stage receives the server's mobile and the
                                        // trimmed typed password under the keys mobile and
                                        // password.
                                        Bundle data = new Bundle();
                                        data.putString("mobile", mobile);
                                        data.putString("password", password);

                                        ((OriginalLoginActivity) getActivity())
                                                .showVerificationCodeStage(data);
                                    }

                                    @Override
                                    protected void onIdentifyFailed(int code, String reason) {
                                        showErrorAndReturn(reason);
                                    }
                                }.connect();
                            }

                            @Override
                            protected void onUserCheckFailed(int code, String reason) {
                                // The failure is logged with its code before the reason is shown.
                                Debug.w("CheckPhoneNumberExistStage", "onVerifyFailed " + code
                                        + " , " + reason);
                                showErrorAndReturn(reason);
                            }
                        }.connect();

                    }
                });

        return rootView;
    }

    @Override
    public void onDestroy() {
        Debug.i("RegisterByPhoneNumberStage", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Debug.i("RegisterByPhoneNumberStage", "onDetach");
        super.onDetach();
    }

}
