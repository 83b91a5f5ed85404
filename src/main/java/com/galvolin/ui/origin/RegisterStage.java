/*
 * Username sign-up screen. The register button trims and validates both fields, then starts a
 * RegisterUserRequest. Its success is followed by a LoginRequest, and each step is reported to
 * GalvolinController before finishLogin(false). A failure at either step goes to
 * showErrorAndReturn. The layout also links to a policy page under the server base URL and has an
 * eye toggle for the password.
 */
package com.galvolin.ui.origin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.network.LoginRequest;
import com.galvolin.network.NetworkUtil;
import com.galvolin.network.RegisterUserRequest;
import com.galvolin.ui.views.InputFieldController;
import com.galvolin.utils.TR;

/**
 * Username registration. On success it logs in at once with the returned username and password.
 */
public class RegisterStage extends LoginBaseFragment {

    private InputFieldController usernameField;
    private InputFieldController passwordField;
    private ImageView passwordEyeButton;
    /**
     * Starts false while onCreateView shows the password as plain text, so the first tap masks it
     * and sets the flag to true.
     */
    private Boolean passwordVisible = false;

    /**
     * Verification returns to the login stage.
     */
    @Override
    protected void onVerifyHook() {
        ((OriginalLoginActivity) getActivity()).showLoginStage();
    }

    @Override
    protected void onResetHook() {
        usernameField.setText("");
        passwordField.setText("");
        // Both fields are cleared before the base reset runs.
        super.onResetHook();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(TR.layout.gg_register_stage, null);

        rootView.findViewById(TR.id.gg_iv_return).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((OriginalLoginActivity) getActivity()).showLoginStage();
            }
        });

        rootView.findViewById(TR.id.gg_iv_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishLogin(true);
            }
        });

        Button button = (Button) rootView.findViewById(TR.id.gg_btn_register);
        // The handler reads usernameField and passwordField, which are assigned further down. This
        // works because clicks only arrive after onCreateView has returned.
        button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                final String username = usernameField.getText().trim().toString();
                final String password = passwordField.getText().trim().toString();

                // Username is checked before password; a failing field gets its error icon and
                // nothing is sent.
                if (!validateAccount(username)) {
                    usernameField.showErrorIcon();
                    return;
                }

                if (!validatePassword(password)) {
                    passwordField.showErrorIcon();
                    return;
                }

                new RegisterUserRequest(username, password) {

                    @Override
                    protected void onSuccess(String username, String password,
                                             String userId, String nick) {
                        // Registration is reported with null details before the login request
                        // starts.
                        GalvolinController.getInstance().notifyRegisterSuccess(null, null,
                                null);

                        // do login
                        new LoginRequest(username, password) {
                            @Override
                            protected void onLoginSuccess(String mobile, String username,
                                                              String password, String userId, String displayName,
                                                              String loginToken) {

                                // The login uses the username and password passed to onSuccess,
                                // which shadow the typed values. No mobile is known here, so an
                                // empty string is sent in its place.
                                GalvolinController.getInstance().notifyNormalLoginSuccess("", username,
                                        password, userId, displayName, loginToken);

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
                        // A registration failure stops the chain before any login request is made.
                        showErrorAndReturn(reason);
                    }
                }.connect();
            }
        });

        usernameField = new InputFieldController((EditText) rootView.findViewById(TR.id.gg_et_username),
                (ImageView) rootView.findViewById(TR.id.gg_iv_username_clear),
                (ImageView) rootView.findViewById(TR.id.gg_iv_username_alert));

        passwordField = new InputFieldController((EditText) rootView.findViewById(TR.id.gg_et_password),
                (ImageView) rootView.findViewById(TR.id.gg_iv_password_clear),
                (ImageView) rootView.findViewById(TR.id.gg_iv_password_alert));

        rootView.findViewById(TR.id.gg_agree_agreement_tv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the policy page with a VIEW intent on the base URL plus a fixed policy
                // path, leaving the choice of app to the system.
                Intent data = new Intent();
                data.setAction("android.intent.action.VIEW");
                data.setData(Uri.parse(NetworkUtil.getBaseUrl()+"/privacy/galvolin_policy"));
                startActivity(data);
            }
        });

        final EditText passwordEdit = (EditText) rootView.findViewById(TR.id.gg_et_password);
        // The password starts readable, matching passwordVisible being false when the toggle is
        // first used.
        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        passwordEyeButton = (ImageView) rootView.findViewById(TR.id.gg_iv_password_visible);
        passwordEyeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (passwordVisible) {
                    passwordEyeButton
                            .setBackgroundResource(TR.drawable.gg_ui_eye);
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    passwordEyeButton
                            .setBackgroundResource(TR.drawable.gg_ui_eye_not_click);
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
                passwordVisible = !passwordVisible;

            }
        });

        return rootView;
    }
}
