/*
 * Binds a guest account to a phone number. The user enters a phone number, a password and an SMS
 * verification code. These are sent with the active user's id and token in a BindMobileRequest,
 * and the activity finishes on success. Requesting a code starts a 60-second countdown on the code
 * button once the server confirms the code was sent. Inputs are checked in the order phone,
 * password, code, and the first failure shows the validator's message and that field's error icon.
 */
package com.galvolin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.network.BindMobileRequest;
import com.galvolin.network.IdentifyCodeRequest;
import com.galvolin.ui.views.InputFieldController;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;
import com.galvolin.utils.VerifyUtil;

public class TouristsBindActivity extends Activity {
	/**
	 * Static, so it holds the timer created by the latest onCreate, and each onCreate replaces it.
	 */
	private static VerifyCodeTimer codeTimer;

	/**
	 * An inner class, so its ticks write to the getCodeButton of the activity instance that
	 * created it.
	 */
	class VerifyCodeTimer extends CountDownTimer {

		public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			Debug.d("RestorePasswordByPhoneNumberStage", "onFinish ");
			getCodeButton.setEnabled(true);
			getCodeButton.setText(TR.string.gg_get_verify_code);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Debug.d("RestorePasswordByPhoneNumberStage", "onTick " + millisUntilFinished);
			getCodeButton.setEnabled(false);
			// Shows whole seconds by integer division, so 59999 ms is displayed as "59 s".
			getCodeButton.setText(millisUntilFinished / 1000 + " s");
		}

	}

	private Button bindButton;
	private InputFieldController phoneField;
	private InputFieldController passwordField;
	private InputFieldController verifyCodeField;
	private TextView getCodeButton;
	private ImageView eyeButton;
	/**
	 * True means the next tap on the eye reveals the password, and each tap flips the value.
	 */
	private Boolean passwordVisible = true;
	
	/**
	 * Each validator treats a null result from VerifyUtil as valid and otherwise shows that result
	 * as the toast.
	 */
	protected boolean validateVerifyCode(String verifyCode) {
		String result = VerifyUtil.checkCode(verifyCode);
		if (result != null) {
			showToast(result);
			return false;
		}
		return true;
	}

	protected boolean validatePhone(String phone) {
		String result = VerifyUtil.checkMobile(phone);
		if (result != null) {
			showToast(result);
			return false;
		}
		return true;
	}

	protected boolean validatePassword(String password) {
		String result = VerifyUtil.checkPassword(password);
		if (result != null) {
			showToast(result);
			return false;
		}
		return true;
	}
	
	protected void showToast(String message) {
		GalvolinController.getInstance().showToast(message);
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TR.layout.gg_tourist_bind);

		// A 60 s countdown that ticks once a second.
		codeTimer = new VerifyCodeTimer(60 * 1000, 1 * 1000);

		phoneField = new InputFieldController((EditText) findViewById(TR.id.gg_et_phone_number), (ImageView) findViewById(TR.id.gg_iv_phone_number_clear), (ImageView) findViewById(TR.id.gg_iv_phone_number_alert));
		passwordField = new InputFieldController((EditText) findViewById(TR.id.gg_et_password), (ImageView) findViewById(TR.id.gg_iv_password_clear), (ImageView) findViewById(TR.id.gg_iv_password_alert));
		verifyCodeField = new InputFieldController((EditText) findViewById(TR.id.gg_et_bind_verify_code), (ImageView) findViewById(TR.id.gg_iv_verify_code_clear), (ImageView) findViewById(TR.id.gg_iv_verify_code_alert));
		final EditText passwordInput = (EditText) findViewById(TR.id.gg_et_password);
		eyeButton = (ImageView) findViewById(TR.id.gg_iv_eye);
		eyeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(passwordVisible){
					eyeButton.setBackgroundResource(TR.drawable.gg_ui_eye);
					passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else{
					eyeButton.setBackgroundResource(TR.drawable.gg_ui_eye_not_click);
					passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				passwordVisible = !passwordVisible;
			}
		});
		getCodeButton = (TextView) findViewById(TR.id.gg_tv_get_validate_code);
		getCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The countdown restarts only after the server reports the code as sent. The phone
				// number is sent trimmed, with no local check.
				codeTimer.cancel();
				IdentifyCodeRequest request = new IdentifyCodeRequest(phoneField.getText().trim()) {

					@Override
					protected void onIdentifyFailed(int statusCode, String message) {
						showToast(message);
					}

					@Override
					protected void onIdentifyCodeSent() {
						codeTimer.start();
					}
				};
				request.connect();

			}
		});

		bindButton = (Button) findViewById(TR.id.gg_bt_tourist_bind);
		bindButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = phoneField.getText().trim();
				String password = passwordField.getText().trim();
				String verifyCode = verifyCodeField.getText().trim();
				InputFieldController invalidField = null;

				//validate inputs
				if (!validatePhone(phone)) invalidField = phoneField;
				else if (!validatePassword(password)) invalidField = passwordField;
				else if (validateVerifyCode(verifyCode)) {
					User user = GalvolinController.getInstance().getUserSession().getActiveUser();
					// With no active user nothing is sent and no message is shown.
					if (user != null) {
						BindMobileRequest bindRequest = new BindMobileRequest(user.getUserId(), user.getToken(), phone, verifyCode, password) {

							@Override
							protected void onFailure(int statusCode, String message) {
								showToast(message);
							}

							@Override
							protected void onSuccess() {
								finish();
							}
						};
						bindRequest.connect();
					}
					return;
				} else invalidField = verifyCodeField;
				// invalidField is non-null here because every branch that reaches this line
				// assigns it.
				invalidField.showErrorIcon();
			}
		});
		findViewById(TR.id.gg_iv_verify_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// a running countdown would go on writing to this screen's button
		codeTimer.cancel();
		super.onDestroy();
	}
}
