/*
 * Performs a request's HTTP exchange with HttpURLConnection and turns the outcome into a
 * Response.Result. All the work happens in onRequestStart, on the thread that calls it: it checks
 * connectivity, form-encodes the parameters, sends them as a POST body or a GET query, reads the
 * whole body, derives a code and calls the request's Response. The codes are -1 for no network, 6
 * for a body kept as raw text, 4 for another HTTP status, 2 for a timeout, 5 for a protocol or I/O
 * error, -10 for any other exception, and otherwise the code parsed from the body.
 */
package com.galvolin.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final  class NetworkClientUrlConnectionImpl extends NetworkClient {

	protected NetworkClientUrlConnectionImpl() {
	}

	/**
	 * Returns false when the connectivity service is missing or no active network is reported as
	 * available.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connMgr = (ConnectivityManager) GalvolinController
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (connMgr == null) {
			return false;
		}
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if ((networkInfo != null) && (networkInfo.isAvailable())) {
			return true;
		}
		return false;
	}

	@Override
	protected void processRequest(NetworkRequest request) {
	}

	@Override
	protected void onRequestComplete(NetworkRequest request) {
	}

	@Override
	protected void onRequestStart(final NetworkRequest request) {
		// check for net
		Response.Result result;
		// With no network no connection is opened, and the Response gets code -1 with null data.
		if (!this.isNetworkAvailable()) {
			result = new Response.Result(-1, null);
		} else {
			Debug.d("NetworkClientURLConnectionImpl", "Send Http Request URL : "
					+ request.getRequestAddress());
			try {
				StringBuilder builder = new StringBuilder();
				for (Map.Entry<String, String> entry : request.getParamMap()
						.entrySet()) {
					// A null value is replaced in the request's own map with an empty string, so
					// it is sent as an empty parameter and the map no longer holds the null.
					if (entry.getValue() == null) {
						entry.setValue("");
					}
					builder.append(entry.getKey());
					builder.append("=");
					builder.append(URLEncoder.encode(entry.getValue(),
							"UTF-8"));
					builder.append("&");

				}
				// Drops the trailing ampersand. For example, user_id "7" and mobile "1 2" give
				// "user_id=7&mobile=1+2", in HashMap iteration order; an empty map leaves an empty
				// string.
				if (builder.length() > 0) {
					builder.deleteCharAt(builder.length() - 1);
				}

				// only the parameter names are logged, values may hold passwords or tokens
				Debug.d("NetworkClientURLConnectionImpl", "builder :" + request.getParamMap().keySet());

				HttpURLConnection connection;
				if (request.getRequestMethod() == "POST") {

					// 打开连接
					URL urlHandle = new URL(request.getRequestAddress());
					connection = (HttpURLConnection) urlHandle.openConnection();
					connection.setReadTimeout(10000);
					connection.setConnectTimeout(10000);
					connection.setRequestMethod(request.getRequestMethod());
					connection.setDoOutput(true);
					connection.getOutputStream().write(
							(builder.toString()).getBytes());
				} else {
					URL urlHandle = new URL(request.getRequestAddress() + "?"
							+ builder.toString());
					connection = (HttpURLConnection) urlHandle.openConnection();
					connection.setReadTimeout(10000);
					connection.setConnectTimeout(10000);
					connection.setRequestMethod(request.getRequestMethod());
				}
				// An interrupted request returns here without a result, so its Response is never
				// called.
				if (request.interrupted) {
					return;
				}
				InputStream inputStream = connection.getInputStream();
				if (request.interrupted) {
					return;
				}
				int responseCode = connection.getResponseCode();
				StringBuilder text = new StringBuilder();
				byte[] buffer = new byte[1024 * 1024];
				int rc = -1;
				// decoded once whole, so no character is cut between two reads
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				while ((rc = inputStream.read(buffer)) != -1) {
					bytes.write(buffer, 0, rc);
				}
				text.append(bytes.toString());
				Debug.d("NetworkClientURLConnectionImpl",
						"Response URL :" + request.getRequestAddress());
				Debug.d("NetworkClientURLConnectionImpl", "Code : " + responseCode);
				// the body may hold tokens or passwords, so only its length is logged
				Debug.d("NetworkClientURLConnectionImpl", "Json length : " + text.length());
				// Only 200 and 302 bodies are parsed; any other status that reaches this point
				// gives code 4.
				if (responseCode == HttpURLConnection.HTTP_OK
						|| responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
					JSONObject jsonObject = null;
					int code;
					// If the body is not JSON or lacks the expected fields, the catch turns it
					// into code 6 with the whole text under "data", and the requests that expect
					// plain-text replies rely on this.
					try {
						jsonObject = new JSONObject(text.toString());
						code = jsonObject.getInt("");
						jsonObject = jsonObject.optJSONObject("data");
					} catch (JSONException e) {
						// 可能则网页地址 没有返回code,data
						code = 6;
						jsonObject = new JSONObject();
						try {
							jsonObject.put("data", text.toString());
						} catch (JSONException e1) {
							Debug.w("NetworkClientURLConnectionImpl",
									"_connect throw JsonException");
							Debug.w(e1);
							jsonObject = null;
						}
					}
					result = new Response.Result(code, jsonObject);
				} else {
					result = new Response.Result(4, null);
				}
			} catch (ProtocolException e) {
				Debug.w("NetworkClientURLConnectionImpl", "_connect throw ProtocolException");
				Debug.w(e);
				result = new Response.Result(5, null);
			} catch (SocketTimeoutException e) {
				Debug.w("NetworkClientURLConnectionImpl",
						"_connect throw SocketTimeoutException");
				result = new Response.Result(2, null);
			} catch (IOException e) {
				Debug.w("NetworkClientURLConnectionImpl", "_connect throw IOException");
				Debug.w(e);
				result = new Response.Result(5, null);
			} catch (Exception e) {
				Debug.w("NetworkClientURLConnectionImpl", "_connect throw Exception");
				Debug.w(e);
				result = new Response.Result(-10, null);
			}
		}
		// Exceptions thrown by the Response are logged and swallowed, so a failing callback cannot
		// escape to the caller of onRequestStart.
		if (request.getResponse() != null && !request.interrupted) {
			try {
				request.getResponse().onResponse(result);
			} catch (Exception e) {
				Debug.e("NetworkClientURLConnectionImpl", request.getRequestAddress()
						+ " onResponse throw Exception");
				Debug.e(e);
			}
		}
	}
}
