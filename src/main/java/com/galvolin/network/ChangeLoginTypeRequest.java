/*
 * Reports a device open to the SDK server synchronously, inside the constructor and on the calling
 * thread. It reads the run config from XML and collects the app, channel, bundle and version
 * fields. It seals them with signParams, wraps them as a form body with encodeParams and POSTs
 * them to the address from buildBaseUrl. The reply ends in one of onConnectSuccess or
 * onConnectFailed. The exception is a failed package lookup, which returns after clearing the
 * forced game login flag and calls neither callback.
 */
package com.galvolin.network;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.galvolin.engine.GalvolinApplication;
import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.engine.controller.SdkConfig;
import com.galvolin.utils.Debug;
import com.galvolin.utils.EncryptUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查是否需要变更第一次打开的 的视图 请求
 * 
 */
public abstract class ChangeLoginTypeRequest {

	/**
	 * Form field name under which the signed, encrypted payload is posted.
	 */
	protected String dataKey = "";

	// 构造方法
	public ChangeLoginTypeRequest(Activity context) {

		// 请求的参数准备
		GalvolinRunConfig config = null;
		String bundleId = null;
		PackageInfo packageInfo = null;
		Map<String, String> params = new HashMap<String, String>();
		try {
			// 准备基本参数
			config = GalvolinRunConfig.initFromXML(context);
			bundleId = context.getPackageName();

			try {
				packageInfo = context.getPackageManager().getPackageInfo(
						bundleId, 0);
			} catch (PackageManager.NameNotFoundException e) {
				Debug.w("GetChangeLoginTypeRequest", " throw NameNotFoundException");
				Debug.w(e);
				GalvolinApplication.setForceGaveGameLogin(false);
				return;
			}
			params.put("app_id", config.getAppId());
			params.put("channel_id", config.getChannelId());
			params.put("bundle_id", bundleId);
			params.put("bundle_version", packageInfo.versionName);
			params.put("sdk_version", "3.0.0");

			// 加密请求的参数
			String paramString = signParams(params, config);
			// Clearing after signing leaves a single field in the body, the encrypted string. The
			// plain fields, and any testing flag signParams added, travel only inside it.
			params.clear();
			params.put(dataKey, paramString);
			byte[] postData = encodeParams(params).toString().getBytes();

			String urlString = buildBaseUrl(config) + "/api/pingback/deviceopen";

			URL url = new URL(urlString);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only connecting is bounded, at 5000 ms (5 s), and no read timeout is set here.
			conn.setConnectTimeout(5000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.getOutputStream().write(postData);

			int code = conn.getResponseCode();
			// For error statuses HttpURLConnection throws IOException here, so those replies reach
			// the IOException handler instead of the status check below.
			InputStream in = conn.getInputStream();
			StringBuilder body = new StringBuilder();
			// Reads in chunks of up to 1 * 1024 * 1024 = 1,048,576 bytes.
			byte[] buf = new byte[1 * 1024 * 1024];
			int length = 0;
			// decoded once whole, so no character is cut between two reads
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			while ((length = in.read(buf)) != -1) {
				bytes.write(buf, 0, length);
			}
			// ByteArrayOutputStream.toString() decodes with the platform default charset.
			body.append(bytes.toString());
			Debug.d("GetChangeLoginTypeRequest", "params Response URL :" + urlString);
			Debug.d("GetChangeLoginTypeRequest", "params Code : " + code);
			Debug.d("GetChangeLoginTypeRequest", "params Json : " + body.toString());

			// 解析请求结果
			if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_MOVED_TEMP) {
				try {
					JSONObject json = new JSONObject(body.toString());
					int resultCode = json.getInt("");
					// optJSONObject returns null when data is absent or not an object, so
					// onConnectSuccess can receive null.
					JSONObject data = json.optJSONObject("data");

					if (resultCode == 0) {
						// These callbacks run from this superclass constructor, so a subclass's
						// own field initializers have not run yet when they are called.
						onConnectSuccess(data);
					} else {
						onConnectFailed(resultCode,
								NetworkUtil.getCommonErrorMessage(resultCode));
					}
				} catch (JSONException e) {
					// A body that is not the expected JSON is reported with the same code 4 as a
					// bad status.
					Debug.w("GetChangeLoginTypeRequest", "_connect JSONException");
					onConnectFailed(4,
							NetworkUtil
									.getCommonErrorMessage(4));
				}
			} else {
				onConnectFailed(4, NetworkUtil
						.getCommonErrorMessage(4));
			}
		} catch (ProtocolException e) {
			// ProtocolException and SocketTimeoutException both extend IOException, so their
			// handlers must stay above the IOException one to report 5 and 2.
			Debug.w("GetChangeLoginTypeRequest", "_connect throw ProtocolException");
			Debug.w(e);
			onConnectFailed(5, NetworkUtil
					.getCommonErrorMessage(5));
		} catch (SocketTimeoutException e) {
			Debug.w("GetChangeLoginTypeRequest", "_connect throw SocketTimeoutException");
			onConnectFailed(
					2,
					NetworkUtil
							.getCommonErrorMessage(2));
		} catch (IOException e) {
			Debug.w("GetChangeLoginTypeRequest", "_connect throw IOException");
			Debug.w(e);
			onConnectFailed(5, NetworkUtil
					.getCommonErrorMessage(5));
		} catch (Exception e) {
			Debug.w("GetChangeLoginTypeRequest", "_connect throw Exception");
			Debug.w(e);
			// Any other exception, including runtime failures from reading the config or signing,
			// reports -10.
			onConnectFailed(-10,
					NetworkUtil.getCommonErrorMessage(-10));
		}
	}

	protected abstract void onConnectFailed(int code, String message);

	protected abstract void onConnectSuccess(JSONObject json);

	/**
	 * 构建SDK服务器地址
	 * 
	 * @param config
	 * @return
	 */
	public static String buildBaseUrl(GalvolinRunConfig config) {
		String urlString = "https://server" + config.getAppId() + "-service."
				+ SdkConfig.host;
		if (config.isDebug()) {
			urlString = "http://test." + SdkConfig.host;
		}
		return urlString;
	}

	/**
	 * 请求参数加密
	 * 
	 * @param params
	 * @param config
	 * @return
	 */
	public static String signParams(Map<String, String> params,
			GalvolinRunConfig config) {

		String result = null;

		// The testing flag is written into the caller's own map, so it becomes part of the signed
		// JSON and stays in that map afterward.
		if (SdkConfig.serviceEnabled || config.isDebug()) {
			params.put("testing", "1");
		}

		try {
			// The params map becomes JSON and is URL-encoded. The app key is appended to that and
			// the result is hashed for the sign. The sign and the encoded data are then wrapped in
			// a second JSON object, which is AES-encrypted and Base64-encoded to give the returned
			// string.
			JSONObject jsonObject = new JSONObject(params);
			String paramString = URLEncoder.encode(jsonObject.toString(),
					"UTF-8");
			String signString = paramString + config.getAppKey();
			String sign = EncryptUtil.encryptString(signString); // 参数拼接appkey后签名
			Debug.e("params  sign : " + sign);
			JSONObject paramJsonObject = new JSONObject();
			try {
				paramJsonObject.put("sign", sign);
				paramJsonObject.put("data", paramString);
			} catch (JSONException e) {
				Debug.w(e);
			}

			byte[] paramByte = EncryptUtil.nativeAES(paramJsonObject
					.toString()); // 参数进行AES加密
			byte[] encodedByte = Base64.encode(paramByte, Base64.DEFAULT); // 加密参数开启base64
			// Base64.DEFAULT wraps its output in lines ending with newlines, which encodeParams
			// later URL-encodes along with the rest.
			result = new String(encodedByte, "UTF-8");

			Debug.d("params : " + jsonObject.toString());
			Debug.d("params  dataString : " + result);

		} catch (UnsupportedEncodingException e) {
			Debug.w(e);
		}

		// Stays null only if UTF-8 encoding were unsupported. Runtime exceptions from EncryptUtil
		// are not caught and propagate to the caller.
		return result;
	}

	/**
	 * 将参数编码为 key=value&key=value 形式
	 * 
	 * @param params
	 * @return
	 */
	public static StringBuffer encodeParams(Map<String, String> params) {
		// For example, entries a=1 and b="x y" give a=1&b=x+y, in entrySet order, and only values
		// are encoded. deleteCharAt drops the trailing "&". On an empty map it throws
		// StringIndexOutOfBoundsException, which the catch swallows, so an empty buffer is
		// returned.
		StringBuffer sb = new StringBuffer();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(entry.getKey());
				sb.append("=");
				sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				sb.append("&");
			}
			sb.deleteCharAt(sb.length() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb;
	}

}
