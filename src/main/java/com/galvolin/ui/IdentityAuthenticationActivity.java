/*
 * Collects a real name and an ID-card number, checks them locally, then sends them with the active
 * user's id and token for validation. When validation succeeds, an anti-addiction query runs next.
 * Its outcome is broadcast as an IdentityEvent: 0 when the query succeeds, 1 when it fails, and 2
 * when the user is restricted as a minor. The activity closes after codes 0 and 2 or through the
 * close button. After code 1 or a rejected ID card it stays open.
 */
package com.galvolin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.event.IdentityEvent;
import com.galvolin.network.AntiAddictionRequest;
import com.galvolin.network.IdCardValidateRequest;
import com.galvolin.utils.TR;
import com.galvolin.utils.GalvolinString;
import com.galvolin.utils.VerifyUtil;

public class IdentityAuthenticationActivity extends Activity {
	private EditText idInput;
	private EditText nameInput;

	/**
	 * VerifyUtil.checkIdCard returns null for an acceptable number and a non-null result
	 * otherwise, and any non-null result counts as invalid.
	 */
	protected boolean isValidIdCard(String id_card) {
		return VerifyUtil.checkIdCard(id_card) == null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TR.layout.gg_identity_authentication);
		idInput = (EditText) findViewById(TR.id.gg_et_identity_authentication_id);
		nameInput = (EditText) findViewById(TR.id.gg_et_identity_authentication_username);
		findViewById(TR.id.gg_btn_identity_authentication_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(TR.id.gg_btn_identity_authentication).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String id_card = idInput.getText().toString();
				String real_name = nameInput.getText().toString();
				// The name is checked before the ID number, so when both fields are empty only the
				// name prompt appears.
				if (real_name.equals("") || real_name == null) {
					GalvolinController.getInstance().showToast(GalvolinString.please_enter_name);
					return;
				}
				if (id_card.equals("") || id_card == null) {
					GalvolinController.getInstance().showToast(GalvolinString.please_enter_id_number);
					return;
				}
				// A malformed number clears only the ID field and keeps the typed name.
				if (!isValidIdCard(id_card)) {
					GalvolinController.getInstance().showToast(GalvolinString.id_card_format_error);
					idInput.setText("");
					return;
				}
				User user = GalvolinController.getInstance().getUserSession().getActiveUser();
				// With no active user the tap does nothing and shows no message.
				if (user == null) return;
				IdCardValidateRequest request = new IdCardValidateRequest(real_name, id_card, user.getUserId(), user.getToken()) {

					@Override
					protected void onIdCardFailed(int statusCode, String responseString) {
						GalvolinController.getInstance().showToast(responseString);
					}

					@Override
					protected void onIdCardValidated() {
						// The anti-addiction query is started inside the validation callback, so
						// it runs only after the ID card has been accepted.
						new AntiAddictionRequest() {

							@Override
							protected void onQuerySuccess() {
								GalvolinController.getInstance().getEventManager().dispatchEvent(new IdentityEvent(0));
								IdentityAuthenticationActivity.this.finish();
							}

							@Override
							protected void onQueryFailed(int statusCode, String responseString) {
								GalvolinController.getInstance().getEventManager().dispatchEvent(new IdentityEvent(1));
							}

							@Override
							protected void onMinorRestricted(int statusCode, String responseString) {
								GalvolinController.getInstance().getEventManager().dispatchEvent(new IdentityEvent(2));
								IdentityAuthenticationActivity.this.finish();
							}
						}.connect();
					}
				};
				request.connect();
			}
		});
	}
}
