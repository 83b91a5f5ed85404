/*
 * Binds an EditText to a clear button and an error icon. A text watcher and a focus listener both
 * show the clear button only while the field has focus and is non-empty. When the field loses
 * focus, its String tag picks a check; a failing check shows a toast with the message from
 * VerifyUtil and shows the error icon for three seconds. The password field's value is also stored
 * in the class-wide registPassword.
 */
package com.galvolin.ui.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.VerifyUtil;

public class InputFieldController {
	protected EditText editText;
	protected ImageView clearButton;
	protected ImageView errorIcon;

	//注册密码输入框失去焦点时记录的密码
	static String registPassword;

	public InputFieldController(EditText editText, ImageView clearButton, ImageView errorIcon) {
		this.editText = editText;
		this.clearButton = clearButton;
		this.errorIcon = errorIcon;

		this.editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				InputFieldController.this.clearButton.setVisibility(s.length() > 0 && InputFieldController.this.editText.hasFocus() ? View.VISIBLE : View.GONE);
			}
		});

		this.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				InputFieldController.this.clearButton.setVisibility(hasFocus && InputFieldController.this.editText.getText().length() > 0 ? View.VISIBLE : View.GONE);
				// The tag must be a String or null, since any other type fails this cast; a null
				// or unknown tag skips validation, and tags match exactly and case-sensitively.
				String tag = (String) InputFieldController.this.editText.getTag();
				String editTextStr = InputFieldController.this.editText.getText().toString();

				if (!InputFieldController.this.editText.hasFocus() && tag != null) {
					if (tag.equals("registName")) {

						if (!checkUsername(editTextStr))
							showErrorIcon();
					} else if (tag.equals("registpassword")) {
						// Stored before validation, so even a rejected password is kept; being
						// static, it is shared by every instance.
						registPassword = editTextStr;
						if (!checkPassword(registPassword))
							showErrorIcon();
					} else if (tag.equals("registeremail")) {
						if (editTextStr != null) {
							if (!checkEmail(editTextStr))
								showErrorIcon();
						}
					} else if (tag.equals("bindemail")) {
						if (!checkEmail(editTextStr))
							showErrorIcon();

					} else if (tag.equals("mobile")) {
						if (!checkMobile(editTextStr))
							showErrorIcon();
					} else if (tag.equals("code")) {
						if (!checkCode(editTextStr))
							showErrorIcon();
					} else if (tag.equals("answer")) {
						// Only an empty answer is rejected here; whitespace passes, and the toast
						// text is fixed rather than coming from VerifyUtil.
						if (editTextStr == null || "".equals(editTextStr)) {
							showErrorIcon();
							showToast("安全问题答案不能为空");
						}

					}
				}
			}
		});

		this.clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clear is posted, so it runs on a later pass of the UI loop; the text watcher
				// then hides the clear button because the length is zero.
				InputFieldController.this.editText.post(new Runnable() {
					@Override
					public void run() {
						InputFieldController.this.editText.setText("");
					}
				});
			}
		});
	}

	/**
	 * Hides the clear button while the icon shows, then after 3000 ms hides the icon and
	 * recomputes the clear button from the current focus and text. Each call posts its own timer,
	 * so an earlier timer can hide an icon shown by a later call.
	 */
	public void showErrorIcon() {
		clearButton.setVisibility(View.GONE);
		errorIcon.setVisibility(View.VISIBLE);

		errorIcon.postDelayed(new Runnable() {
			@Override
			public void run() {
				errorIcon.setVisibility(View.GONE);
				clearButton.setVisibility(editText.hasFocus() && editText.getText().length() > 0 ? View.VISIBLE : View.GONE);
			}
		}, 3000);
	}

	public void setText(String str) {
		// Goes through the text watcher, so the clear button visibility updates too.
		editText.setText(str);
	}

	public String getText() {
		return editText.getText().toString();
	}

	//校验用户名
	protected boolean checkUsername(String text) {
		// VerifyUtil returns null for valid text and otherwise a message, which is shown as a
		// toast; the other check methods follow the same pattern.
		String msg = VerifyUtil.checkUsername(text);
		if (msg != null) {
			showToast(msg);
			return false;
		} else
			return true;
	}

	//校验手机号码
	protected boolean checkMobile(String text) {
		String msg = VerifyUtil.checkMobile(text);
		if (msg != null) {
			showToast(msg);
			return false;
		} else
			return true;
	}

	//校验密码
	protected boolean checkPassword(String text) {
		String msg = VerifyUtil.checkPassword(text);
		if (msg != null) {
			showToast(msg);
			return false;
		} else
			return true;
	}


	//校验邮箱
	protected boolean checkEmail(String text) {
		String msg = VerifyUtil.checkEmail(text);
		if (msg != null) {
			showToast(msg);
			return false;
		} else
			return true;
	}

	//校验验证码
	protected boolean checkCode(String text) {
		String msg = VerifyUtil.checkCode(text);
		if (msg != null) {
			showToast(msg);
			return false;
		} else
			return true;
	}

	protected void showToast(String text) {
		// Subclasses may override this; by default the controller singleton shows the message.
		GalvolinController.getInstance().showToast(text);
	}

}
