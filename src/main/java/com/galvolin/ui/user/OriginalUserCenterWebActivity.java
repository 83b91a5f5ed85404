/*
 * Shows the user center web page in a WebView with a js2java bridge. onCreate picks the debug or
 * release URL, records it as homeUrl and posts the first load. doUpdateVisitedHistory keeps
 * pageUrl current, and getInfo uses it to decide whether to hand out login data. Closing, from
 * Back with no history left or from a touch outside the WebView, goes through closeAndSyncBadge.
 */
package com.galvolin.ui.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.network.BadgeRequest;
import com.galvolin.service.FloatBallWindow;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;
import com.galvolin.utils.GalvolinString;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心页面
 */
public class OriginalUserCenterWebActivity extends Activity {

	private WebView webView;

	/**
	 * Set once in onCreate to the chosen user center URL; isOnHomeHost compares each shown page's
	 * host with this URL's host.
	 */
	private String homeUrl;

	/**
	 * This is volatile because doUpdateVisitedHistory writes it and getInfo reads it from the
	 * JavaScript bridge thread.
	 */
	private volatile String pageUrl;

	/**
	 * Returns true only when the current page's host equals the home URL's host, ignoring case. It
	 * is false before any page has been shown.
	 */
	private boolean isOnHomeHost() {
		String current = pageUrl;
		if (current == null || homeUrl == null) {
			return false;
		}
		String host = Uri.parse(current).getHost();
		String homeHost = Uri.parse(homeUrl).getHost();
		return host != null && host.equalsIgnoreCase(homeHost);
	}

	private void dismissIfTouchedOutside(View view, MotionEvent ev) {
		// Builds the view's bounds in window coordinates from its location and size, and closes
		// the activity when a touch falls outside them. For example, left 100 and width 800 give
		// right 900, so a touch at raw x 50 closes.
		int[] location = new int[] { 0, 0 };
		view.getLocationInWindow(location);
		int left = location[0], top = location[1];
		int right = left + view.getWidth(), bottom = top + view.getHeight();
		if ((ev.getRawX() < left) || (ev.getRawX() > right) || (ev.getY() < top) || (ev.getRawY() > bottom)) {
			closeAndSyncBadge();
		}
	}

	public void closeAndSyncBadge() {
		// The activity finishes as soon as the request starts. The callback only updates the
		// controller's badge count and the floating ball, not this activity.
		new BadgeRequest() {

			@Override
			protected void onBadgeLoaded(final JSONObject json) {
				Debug.d("Badge" + json.toString());
				GalvolinController.getInstance().post2MainThread(new Runnable() {

					@Override
					public void run() {
						try {
							// The badge count is the length of the data array, so three entries
							// give 3. A missing or non-array data field throws JSONException,
							// which is logged and leaves the count and ball unchanged.
							int badgeCount = json.getJSONArray("data").length();
							GalvolinController.getInstance().setUpdateBadgeViewCount(badgeCount);
							FloatBallWindow.getInstance().show();
						} catch (JSONException e) {
							Debug.w(e);
						}
					}
				});
			}

			@Override
			protected void onBadgeFailed(int errorCode, String errorMessage) {
			}
		}.connect();

		finish();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the initial press is checked, so a drag that leaves the WebView does not close the
		// page.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			dismissIfTouchedOutside(webView, ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@JavascriptInterface
	public String getInfo() {
		// Runs on the bridge thread. The app, platform and channel identifiers and the udid are
		// put in the map, but user_id and login_token are added only while a home-host page is
		// shown. An exception part-way returns whatever was put so far, and only key names are
		// logged.
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			Intent intent = getIntent();
			String userId = intent.getStringExtra("userId");
			String loginToken = intent.getStringExtra("loginToken");

			map.put("app_id", GalvolinController.getInstance().getAppId());
			map.put("platform_id", GalvolinController.getInstance().getPlatformId());
			map.put("channel_id", GalvolinController.getInstance().getChannelId());
			if (isOnHomeHost()) {
				map.put("user_id", userId);
				map.put("login_token", loginToken);
			}
			map.put("udid", GalvolinController.getInstance().getSystemInfo().udid);
		} catch (Exception ex) {
			Debug.w(ex);
		}
		Debug.d("js bridge getInfo", map.keySet().toString());
		return new JSONObject(map).toString();
	}

	@JavascriptInterface
	@Override
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(TR.layout.gg_user_center_activity);

		webView = (WebView) findViewById(TR.id.gg_webview_user_center);
		KeyboardLayoutAdjuster.attach(this, webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setBlockNetworkImage(false);

		// webview缓存禁用
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// webview 自适应屏幕
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		webView.getSettings().setLoadWithOverviewMode(true);

		String userCenterUrl;
		if (GalvolinController.debug) {
			// Remote debugging of web contents is turned on only in debug builds, and only on
			// KitKat and later where the API exists.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// KITKAT/4.4及以上开启Chrome调试
				WebView.setWebContentsDebuggingEnabled(true);
			}
			userCenterUrl = GalvolinString.usercenter_web_url_string_debug;
		} else {
			userCenterUrl = GalvolinString.usercenter_web_url_string;
		}
		homeUrl = userCenterUrl;

		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Pages with certificate errors are cancelled and never shown.
				handler.cancel();
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
				// Records the URL once the navigation has replaced the page, so getInfo checks the
				// page that is shown, not one still loading.
				pageUrl = url;
				super.doUpdateVisitedHistory(view, url, isReload);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				// http and https links load in this WebView, which keeps them in the back history
				// that onKeyDown uses. Other schemes go to an outside app, and a failure to start
				// one is logged.
				if (url.startsWith("http") || url.startsWith("https")) {
					webView.loadUrl(url);
				} else {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					} catch (Exception ex) {
						Debug.w(ex);
					}
				}
				return true;
			}
		});
		webView.addJavascriptInterface(this, "js2java");

		final String url = userCenterUrl;
		GalvolinController.getInstance().post2MainThread(new Runnable() {

			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check and reset turn a second teardown into a no-op. The page is emptied and
		// its history cleared before destroy.
		if (webView != null) {
			// 加载空内容
			webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			// 清除历史记录
			webView.clearHistory();
			webView.destroy();
			webView = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击返回按钮的时候判断有没有上一页
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back walks the web history first, and closes with a badge sync only when there is no
			// earlier page.
			if (webView.canGoBack()) { // 如果有上一个页面则返回上一页
				webView.goBack();
				return true;
			}
			closeAndSyncBadge();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
