/*
 * Login stage where a user enters a phone number to recover a password. Tapping the verification
 * button validates the number and asks the server whether an account uses it. If one does, an
 * identify code is requested, and once it is sent the activity shows the restore-password stage
 * with the number in the arguments. Each failure is shown through showErrorAndReturn. Return and
 * back go to the login stage, close ends login, and a further button opens the help page in an
 * outside app.
 */
package com.galvolin.ui.origin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.galvolin.network.ExistsUserRequest;
import com.galvolin.network.IdentifyCodeRequest;
import com.galvolin.network.NetworkUtil;
import com.galvolin.ui.views.InputFieldController;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

public class CheckPhoneNumberExistStage extends LoginBaseFragment {

	/**
	 * Wraps the number field with its clear and alert icons; it is created in onCreateView, so
	 * onResetHook relies on the view having been made.
	 */
	private InputFieldController phoneNumberView;
	/**
	 * Resolved once on the first attach and kept for later attachments.
	 */
	private String errorMessage = null;
	
	
	/**
	 * Called by the activity on back press, so back from this stage always returns to the login
	 * stage.
	 */
	@Override
	protected void onVerifyHook() {
		((OriginalLoginActivity)getActivity()).showLoginStage();
	}
	@Override
	protected void onResetHook() {
		phoneNumberView.setText("");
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
		
		// Inflated with no parent, so the root's layout params are not taken from the container.
		View v = inflater.inflate(TR.layout.gg_check_phone_number_exist, null);
		v.findViewById(TR.id.gg_iv_return).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				((OriginalLoginActivity)getActivity()).showLoginStage();
			}
		});
		
		v.findViewById(TR.id.gg_iv_close).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finishLogin(true);
			}
		});
		
		
		
		
		phoneNumberView = new InputFieldController(
				(EditText)v.findViewById(TR.id.gg_et_phone_number), 
				(ImageView)v.findViewById(TR.id.gg_iv_phone_number_clear), 
				(ImageView)v.findViewById(TR.id.gg_iv_phone_number_alert));
		

		v.findViewById(TR.id.gg_btn_verification).setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Trimmed before validation; an invalid number only shows the alert icon and sends
				// nothing.
				final String mobile = phoneNumberView.getText().trim().toString();
				if(!validatePhone(mobile)){
					phoneNumberView.showErrorIcon();
					return;
				}
				// The code request is made only from onUserExists, so codes are requested only for
				// numbers the server reports as registered.
				new ExistsUserRequest("0",mobile){
					@Override
					protected void onUserNotExists(String username, String mobile) {
						Debug.w("CheckPhoneNumberExistStage","onCanRigister "+username+" , "+mobile);
						// A number with no account gets the fixed not-exist message rather than a
						// server text.
						showErrorAndReturn(errorMessage);
					}
					
					@Override
					protected void onUserExists() {
						new IdentifyCodeRequest(mobile){
							@Override
							protected void onIdentifyCodeSent() {
								Bundle args = new Bundle();
								// The trimmed number is handed on under the key "mobile".
								args.putString("mobile", mobile);;
								((OriginalLoginActivity)getActivity()).showRestorePasswordStage(args);
							};
							protected void onIdentifyFailed(int reason, String errorMsg) {
								showErrorAndReturn(errorMsg);
							};
						}.connect();
						
					}
					
					@Override
					protected void onUserCheckFailed(int reason, String errorMsg) {
						Debug.w("CheckPhoneNumberExistStage","onVerifyFailed "+reason+" , "+errorMsg);
						showErrorAndReturn(errorMsg);
					}
				}.connect();
				
			}
		});
		v.findViewById(TR.id.gg_btn_contacts_customer_service).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				// The help page address is built on the network base URL and opened by an outside
				// app.
				Uri content_url = Uri.parse(NetworkUtil.getBaseUrl() + "/privacy/galvolin_help");
				intent.setData(content_url);
				startActivity(intent);
			}
		});
		return v;
	}
	
}
