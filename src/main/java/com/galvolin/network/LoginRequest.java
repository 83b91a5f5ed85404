/*
 * Logs in with a password. The single username argument is sent as mobile when isValidMobile
 * accepts it and as username otherwise, with the unused field set to "0". The password is sent
 * only after PasswordEncryptor.encrypt. On code 0, the reply's user id, display name and login
 * token go to onLoginSuccess along with the password as passed in. Every failure goes to
 * onLoginFailed and logs an ApiError.
 */
package com.galvolin.network;

import com.galvolin.error.ApiError;
import com.galvolin.utils.Debug;
import com.galvolin.utils.PasswordEncryptor;
import com.galvolin.utils.GalvolinString;

import org.json.JSONObject;

public abstract class LoginRequest extends GalvolinRequest {

    public LoginRequest(final String username, final String password) {
        super();
        setRequestAddress(NetworkUtil.getBaseUrl() + "/api/usercenter/login");
        if (!isValidMobile(username)) {
            addParam("username", username);
            addParam("mobile", "0");
        } else {
            addParam("username", "0");
            addParam("mobile", username);
        }
        addParam("password", PasswordEncryptor.encrypt(password));
        loadingString = GalvolinString.network_loading_login;
        this.setResponse(new Response() {

            @Override
            public void onResponse(Result result) {
                final int code = result.getCode();
                ApiError err;
                JSONObject data = result.getData();

                if (code == 0) {
                    try {
                        String userId = data.getString("user_id");
                        String displayName = data.getString("display_name");
                        String loginToken = data.getString("login_token");
                        // The same isValidMobile test puts the value in the matching slot.
                        // onLoginSuccess takes mobile first and username second, so a phone number
                        // is passed first with an empty username, and a plain name second with an
                        // empty mobile.
                        if (!isValidMobile(username)) {
                            onLoginSuccess("", username, password, userId,
                                    displayName, loginToken);
                        } else {
                            onLoginSuccess(username, "", password, userId,
                                    displayName, loginToken);
                        }
                        return;
                    } catch (Exception e) {
                        // Reached when data is null or a key is missing. The failure then reports
                        // code 0 with the common message for -10.
                        Debug.w(e);
                        err = new ApiError("", code);
                        onLoginFailed(code, NetworkUtil.getCommonErrorMessage(-10));
                    }

                } else {
                    String msg = username;
                    // -104 uses the dedicated network_login_username_password_error text, and
                    // other codes use the common message.
                    if (code == -104)
                        msg = GalvolinString.network_login_username_password_error;
                    else
                        msg = NetworkUtil.getCommonErrorMessage(code);
                    onLoginFailed(code, msg);
                    err = new ApiError("", code);
                }
                Debug.e(err);
            }
        });
    }

    protected abstract void onLoginFailed(int code, String message);

    protected abstract void onLoginSuccess(String mobile, String username,
                                           String password, String userId, String displayName,
                                           String loginToken);
}
