/*
 * Asks the server whether a newer app build exists, sending the installed versionName and
 * versionCode from the package manager. Code 0 calls onNoUpdate and code 1 passes the response
 * data to onUpdateAvailable. Any other code calls onCheckUpdateFailed and logs an ApiError.
 */
package com.galvolin.network;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galvolin.error.ApiError;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;

import org.json.JSONObject;

/**
 * 检查更新请求
 * 
 */
public abstract class CheckUpdateRequest extends GalvolinRequest {

	public CheckUpdateRequest() {
		setRequestAddress(NetworkUtil.getBaseUrl()
				+ "/api/server/check_update");
		String packageName = GalvolinController.getApplicationContext()
				.getPackageName();
		PackageInfo packageInfo = null;
		try {
			packageInfo = GalvolinController.getApplicationContext()
					.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Debug.w(e);
		}
		addParam("version_name", packageInfo.versionName);
		// versionCode is an int, so prefixing an empty string sends it as text, for example 12
		// becomes "12".
		addParam("version_code", "" + packageInfo.versionCode);

		this.setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				final int code = result.getCode();

				if (code == 0) {
					onNoUpdate();
				} else if (code == 1) {
					onUpdateAvailable(result.getData());
				} else {
					onCheckUpdateFailed(code, NetworkUtil
							.getCommonErrorMessage(code));
					Debug.e(new ApiError("", code));
				}

			}
		});
	}

	protected abstract void onCheckUpdateFailed(int code, String message);

	protected abstract void onUpdateAvailable(JSONObject jsonObject);

	protected abstract void onNoUpdate();
}
