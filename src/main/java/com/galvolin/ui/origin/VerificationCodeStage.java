/*
 * Final step of phone registration. It shows the number from the arguments and runs a 60-second
 * countdown on the resend button. When six characters are entered, it registers with the number,
 * the code and the password from the arguments, then logs in with the values the server returns
 * and ends login. Resend cancels the countdown, requests a new code and restarts the countdown
 * once the code is sent. The timer is static, so a newly created view can cancel one left running
 * by an earlier view.
 */
package com.galvolin.ui.origin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.network.IdentifyCodeRequest;
import com.galvolin.network.LoginRequest;
import com.galvolin.network.NetworkUtil;
import com.galvolin.network.RegisterMobileRequest;
import com.galvolin.ui.views.CodeEditView;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

public class VerificationCodeStage extends LoginBaseFragment{
	
	private String mobile;
	private String password;
	private String errorMessage = null;
	/**
	 * Static, so one timer is shared by every instance of this stage.
	 */
	private static CodeCountDownTimer countDownTimer;
	private TextView resendButton;
	/**
	 * Posts to the UI thread because request callbacks can arrive off it; does nothing once
	 * detached and needs resendButton already found.
	 */
	private void setResendLocked(final boolean locked){
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					resendButton.setClickable(!locked);
				}
			});
		}
	}
	
	@Override
	protected void onVerifyHook() {
		// The static timer is set in onCreateView before any return, so it exists once a view has
		// been created.
		countDownTimer.cancel();
		((OriginalLoginActivity)getActivity()).showRegisterByPhoneStage();
	}

	@Override
	protected void onResetHook() {
		super.onResetHook();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if(errorMessage == null){
			errorMessage =  getString(TR.string.gg_phone_number_not_exist);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments come from the activity's switchStage; "mobile" is required, and password is
		// passed on even if absent.
		mobile = getArguments().getString("mobile");
		this.password =  getArguments().getString("password");
		// a countdown of an earlier view stops before this one replaces it
		if(countDownTimer != null){
			countDownTimer.cancel();
		}
		// 60000 ms with a tick every 1000 ms, so the label counts down in whole seconds.
		countDownTimer = new CodeCountDownTimer(60000, 1000);
		if(mobile == null){
			// Without a number the stage returns to phone registration and creates no view.
			onVerifyHook();
			return null;
		}
		countDownTimer.start();
		View v = inflater.inflate(TR.layout.gg_verification_code, null);
		
		
		v.findViewById(TR.id.gg_iv_return).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {		
				onVerifyHook();
			}
		});
		
		v.findViewById(TR.id.gg_iv_close).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finishLogin(true);
			}
		});
		
		CodeEditView codeEditView = (CodeEditView) v.findViewById(TR.id.codeEditView);
		
		
		resendButton = (TextView)v.findViewById(TR.id.gg_tv_resend);
		resendButton.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// The countdown restarts only when the new code is reported sent.
				countDownTimer.cancel();
				new IdentifyCodeRequest(mobile) {
					@Override
					protected void onIdentifyFailed(int errorCode, String errorMsg) {
						showErrorAndReturn(errorMsg);
					}
					@Override
					protected void onIdentifyCodeSent() {
						countDownTimer.start();
					}
				}.connect();
			}
		});
		
		codeEditView.setOnInputEndCallBack(new CodeEditView.InputEndCallback() {
			
			@Override
			public void onInputComplete(String text) {
			}
			@Override
			public void onInputChanged(final String text) {
				// Any change locks resend; only the request callbacks below unlock it.
				setResendLocked(true);
				// Exactly six characters sends a registration; editing back to six sends another.
				if(text.length() == 6){
					
					RegisterMobileRequest request = new RegisterMobileRequest(mobile, text, password){
						@Override
						protected void onFailure(int reason, String errorMsg) {
							setResendLocked(false);
							showErrorAndReturn(errorMsg);
						}
						@Override
						protected void onSuccess(String userId, String displayName,String mobile,String password) {//登陆完成后关闭
							// The mobile and password used for the login are the values passed to
							// onSuccess, which hide the fields of the same names.
							GalvolinController.getInstance().notifyRegisterSuccess(null, null, null);
							new LoginRequest(mobile,password) {
										@Override
										protected void onLoginSuccess(String mobile, String username, String password,
												String userId, String displayName,String loginToken) {
											GalvolinController.getInstance().notifyNormalLoginSuccess(mobile, username, password, userId, displayName,loginToken);
											setResendLocked(false);
											finishLogin(false);
										}
										@Override
										protected void onLoginFailed(int reason, String errorMsg) {
											setResendLocked(false);
											/**
											 * 这里用于捕获注册/登陆原子逻辑中，登陆过程的错误
											 */
											showErrorAndReturn(errorMsg);
										}
									}.connect();
						}
					};
					request.connect();
				}

			}
		});

		
		TextView mobileView = (TextView)v.findViewById(TR.id.gg_tv_check_verification_code_mobile);
		// Formats as 3-4-rest, e.g. "13812345678" becomes "138-1234-5678"; a number shorter than
		// seven characters makes substring throw.
		mobileView.setText(mobile.substring(0,3) +"-"+ mobile.substring(3,7)+"-"+ mobile.substring(7));
		
		v.findViewById(TR.id.gg_tx_agreement).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(NetworkUtil.getBaseUrl() + "/privacy/galvolin_policy");
				intent.setData(content_url);
				startActivity(intent);
			}
		});
		
		return v;
	}


	/**
	 * Inner class, so it updates the resendButton of the stage that is current when it ticks.
	 */
	class CodeCountDownTimer extends CountDownTimer{

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			Debug.d("RestorePasswordByPhoneNumberStage", "onFinish ");
			resendButton.setEnabled(true);
			resendButton.setText(TR.string.gg_get_verify_code);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			Debug.d("RestorePasswordByPhoneNumberStage", "onTick "+millisUntilFinished);
			resendButton.setEnabled(false);
			// Integer division truncates, e.g. 59500 ms shows "59 s".
			resendButton.setText(millisUntilFinished / 1000+" s");
		}
	}
}
