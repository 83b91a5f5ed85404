/*
 * Runs a third-party web login in a WebView: onCreate picks the weibologin or qqlogin endpoint
 * from the "service" extra, fetches that page's HTML natively, loads it with the endpoint as base
 * URL, and exposes the activity to page script as js2java. The page reports back through payResult
 * with a JSON string; if the WebView is still on the login origin, its username and authcode drive
 * a TPLoginRequest. Success notifies the controller and failure dispatches UserLoginEvent(2,
 * null); both finish the activity, as do the close button and a failed page fetch.
 */
package com.galvolin.ui.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.UserLoginEvent;
import com.galvolin.network.CustomAddressRequest;
import com.galvolin.network.NetworkUtil;
import com.galvolin.network.TPLoginRequest;
import com.galvolin.utils.TR;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方账号（微博/QQ）网页登录页面
 */
public class WebLoginActivity extends Activity {

	private WebView webView;
	protected TextView titleView;
	protected String loginUrl = "";
	private Button closeButton;

	/**
	 * The user id goes to the request under tp_uid in the extra map, and connect() starts it.
	 */
	protected void loginWithTpUser(String tp_user,String authcode) {
		Map<String, String> extral = new HashMap<String, String>();
		extral.put("tp_uid", tp_user);
		new TPLoginRequest("sample_app",
				authcode, extral) {

			@Override
			protected void onLoginSuccess(String userId, String displayName,
					String token, String tpName, String tpUid) {

				GalvolinController.getInstance().notifyTokenLoginSuccess(userId,
						displayName, token, tpName, tpUid);

				WebLoginActivity.this.finish();
			}

			@Override
			protected void onLoginFailed(String error) {
				GalvolinController
						.getInstance()
						.getEventManager()
						.dispatchEvent(
								new UserLoginEvent(2, null));
				WebLoginActivity.this.finish();
			}

		}.connect();

	}

	@Override
	@JavascriptInterface
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Window features must be requested before setContentView, which follows.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Only an explicit landscape value gives landscape; any other value, including the sensor
		// default, gives portrait.
		int screenOrientation = getIntent().getIntExtra("screen_orientation",
				ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		setRequestedOrientation(screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(TR.layout.gg_payment_activity);

		Intent intent = getIntent();

		titleView = (TextView) findViewById(TR.id.gg_tv_payment_title);

		webView = (WebView) findViewById(TR.id.gg_webview_payment);

		closeButton = (Button) findViewById(TR.id.gg_btn_close);

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WebLoginActivity.this.finish();
			}
		});

		// The intent must carry "service", since a missing one throws here; "weibo" selects the
		// weibologin endpoint and any other value the qqlogin one.
		if (intent.getStringExtra("service").equals("weibo")) {
			loginUrl = NetworkUtil.getBaseUrl() + "/api/tpuser/weibologin";
			titleView.setText(TR.string.gg_weibo_login);
		} else {
			loginUrl = NetworkUtil.getBaseUrl() + "/api/tpuser/qqlogin";
			titleView.setText(TR.string.gg_qq_login);
		}

		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setDomStorageEnabled(true);

		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");

		webView.getSettings().setBlockNetworkImage(false);

		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// CookieManager is process-wide, so this turns off cookies for every WebView in the app.
		CookieManager.getInstance().setAcceptCookie(false);

		webView.setWebChromeClient(new WebChromeClient());

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any URL starting with http, https included, stays in this WebView; other schemes
				// go to an ACTION_VIEW intent, and a failure to start it, such as no matching app,
				// is ignored.
				if (url.startsWith("http") || url.startsWith("https")) {
					webView.loadUrl(url);
				} else {
					// 非http或https协议，交给系统处理
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {
					}
				}
				// 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
				return true;
			}

		});

		// Page script can call this activity's @JavascriptInterface methods, closeDialog and
		// payResult, through the js2java object.
		webView.addJavascriptInterface(this, "js2java");

		// The login page HTML is fetched in native code and then loaded with loginUrl as its base
		// and history URL, so relative links and the origin check (getUrl) both use loginUrl.
		new CustomAddressRequest(loginUrl) {

			@Override
			protected void onSuccess(final String html) {
				// WebView calls must run on the main thread, so the load is posted there.
				GalvolinController.getInstance().post2MainThread(
						new Runnable() {

							@Override
							public void run() {
								webView.loadDataWithBaseURL(loginUrl, html,
										"text/html", "UTF-8", loginUrl);
							}

						});
			}

			@Override
			protected void onFailure(int code, String error) {
				// A failed fetch closes the page without dispatching a login event.
				WebLoginActivity.this.finish();
			}

		}.connect();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@JavascriptInterface
	public void closeDialog() {
	}

	@JavascriptInterface
	public void payResult(final String result) {
		// JavaScript interface calls arrive off the main thread, and webView.getUrl must be read
		// on it, hence runOnUiThread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Results from a page on another origin are dropped without closing the activity.
				if (!isLoginOrigin(webView.getUrl())) {
					return;
				}
				try {
					JSONObject object = new JSONObject(result);
					// ret and authmsg are read only so that their absence throws. For
					// {"ret":0,"authmsg":"ok","username":"u1","authcode":"c1"},
					// loginWithTpUser("u1", "c1") runs.
					object.getInt("ret");
					object.getString("authmsg");

					String openid = object.getString("username");
					String authcode = object.getString("authcode");

					loginWithTpUser(openid, authcode);

				} catch (JSONException e) {
					e.printStackTrace();
					// a result without its keys fails the login, as a refused one does
					GalvolinController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(2, null));
					finish();
				}

			}

		});
	}

	private boolean isLoginOrigin(String url) {
		if (url == null || loginUrl == null) {
			return false;
		}
		Uri page = Uri.parse(url);
		Uri login = Uri.parse(loginUrl);
		return login.getHost() != null
				&& login.getHost().equalsIgnoreCase(page.getHost())
				&& login.getScheme() != null
				&& login.getScheme().equalsIgnoreCase(page.getScheme())
				&& login.getPort() == page.getPort();
	}

}
