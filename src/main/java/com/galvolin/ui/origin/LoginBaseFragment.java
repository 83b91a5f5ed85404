/*
 * Gives login-flow fragments shared input checks and a way to close the login screen. Each
 * validate method passes its input to a VerifyUtil check and treats a null result as valid.
 * Otherwise it shows the returned text as a toast, shakes the host activity's stage container and
 * returns false. finishLogin can dispatch a login event first, then closes the progress dialog and
 * finishes the host activity.
 */
package com.galvolin.ui.origin;

import android.support.v4.app.Fragment;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.UserLoginEvent;
import com.galvolin.utils.Debug;
import com.galvolin.utils.VerifyUtil;

public abstract class LoginBaseFragment extends Fragment {

	/**
	 * Hook方法，子类可覆盖
	 */
	protected void onVerifyHook() {
	};

	/**
	 * Hook方法，子类可覆盖
	 */
	protected void onResetHook() {
	};

	/**
	 * 结束当前activity，post为true时先派发登录事件
	 */
	protected void finishLogin(boolean post) {
		// Any exception is logged and swallowed, such as a null from getActivity() once the
		// fragment is detached. If the dispatch throws, the dialog stays open and the activity is
		// not finished.
		try {
			if (post) {
				GalvolinController.getInstance().getEventManager()
						.dispatchEvent(new UserLoginEvent(1, null));
			}
			GalvolinController.getInstance().closeProgressDialog();
			getActivity().finish();
		} catch (Exception ex) {
			Debug.w(ex);
			Debug.w("requestExit", "requestExit Exception");
		}
	}

	/**
	 * 检查账号，如果违规则弹出错误提示
	 */
	protected boolean validateAccount(String account) {
		String errorMessage = VerifyUtil.checkUsername(account);
		if (errorMessage != null) {
			showErrorAndReturn(errorMessage);
			return false;
		}
		return true;
	}

	/**
	 * 检查密码，如果违规则弹出错误提示
	 */
	protected boolean validatePassword(String password) {
		String errorMessage = VerifyUtil.checkPassword(password);
		if (errorMessage != null) {
			showErrorAndReturn(errorMessage);
			return false;
		}
		return true;
	}

	/**
	 * 检查邮箱，如果违规则弹出错误提示
	 */
	protected boolean validateEmail(String email) {
		String errorMessage = VerifyUtil.checkEmail(email);
		if (errorMessage != null) {
			showErrorAndReturn(errorMessage);
			return false;
		}
		return true;
	}

	/**
	 * 通知登录页面处理输入错误
	 */
	protected void returnToLoginActivity() {
		// The host activity must be an OriginalLoginActivity, or this cast throws
		// ClassCastException.
		OriginalLoginActivity activity = (OriginalLoginActivity) getActivity();
		activity.shakeStageContainer();
	}

	/**
	 * 检查手机号码，如果违规则弹出错误提示
	 */
	protected boolean validatePhone(String phone) {
		String errorMessage = VerifyUtil.checkMobile(phone);
		if (errorMessage != null) {
			showErrorAndReturn(errorMessage);
			return false;
		}
		return true;
	}

	/**
	 * 弹出错误信息提示，并通知登录页面
	 */
	protected void showErrorAndReturn(String errorMessage) {
		GalvolinController.getInstance().showToast(errorMessage);
		returnToLoginActivity();
	}

}
