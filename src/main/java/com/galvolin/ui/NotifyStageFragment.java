/*
 * Shows one notice in one of three modes, chosen by the notice's action: a web page in a WebView,
 * a title and text with a button that opens a link in an outside app, or plain title and text.
 * onCreateView inflates the layout once, configures the WebView, finds the other views and then
 * calls renderNotify; later calls return the same cached root view. In web mode, pages whose
 * scheme, host and port match the notice URL get the "js2java" script bridge, and other pages lose
 * it. Through that bridge, getInfo returns app, channel, device and signed-in user fields as JSON.
 * Non-http links and downloads are handed to outside apps through openSystemWebvew.
 */
package com.galvolin.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NotifyStageFragment extends Fragment {
	/**
	 * Notice given to the constructor; its url is both the first page loaded and the origin that
	 * decides which pages may use the bridge.
	 */
	private NotifyActivity.Notice notifyInfo;
	private TextView contentView;
	private Button confirmButton;
	private TextView titleView;
	private WebView webView;

	/**
	 * Needs the views found in onCreateView, so it must run after them; an action other than the
	 * three cases leaves the layout exactly as inflated.
	 */
	protected void renderNotify(NotifyActivity.Notice notifyInfo) {
		switch (notifyInfo.action) {
		case "url":
			// 显示网络页面
			titleView.setVisibility(View.GONE);
			contentView.setVisibility(View.GONE);
			confirmButton.setVisibility(View.GONE);

			webView.setVisibility(View.VISIBLE);

			// Held in a final local so the posted Runnable can read it.
			final String url = notifyInfo.url;
			webView.setWebChromeClient(new WebChromeClient());
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler,
						SslError error) {
					Debug.i("onReceivedSslError");
					// Cancelling refuses the load when the certificate check fails, instead of
					// showing the page anyway.
					handler.cancel();

				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Debug.i("shouldOverrideUrlLoading" + url);
					// Links whose scheme does not start with "http" go to whatever app handles
					// ACTION_VIEW for them; if none can be started, the exception is swallowed and
					// the WebView stays on its page.
					if (!url.startsWith("http") && !url.startsWith("https")) {
						try {
							Uri uri = Uri.parse(url);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						} catch (Exception e) {
						}
					} else {
						// The origin is checked on every navigation, so the bridge is present only
						// while the WebView is on the notice's own origin.
						if (isSameOrigin(NotifyStageFragment.this.notifyInfo.url, url)) {
							webView.addJavascriptInterface(NotifyStageFragment.this, "js2java");
						} else {
							webView.removeJavascriptInterface("js2java");
						}
						webView.loadUrl(url);
					}
					// True tells the WebView the URL was handled here, either loaded explicitly
					// above or handed to another app.
					return true;
				}
			});
			// The first page is the notice URL itself, so the bridge is attached before that load.
			webView.addJavascriptInterface(this, "js2java");
			// The load is posted through the controller's main-thread queue, so it runs after this
			// method returns rather than inside it.
			GalvolinController.getInstance().post2MainThread(new Runnable() {
				public void run() {
					webView.loadUrl(url);
				}
			});
			webView.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(String downLoadUrl, String userAgent,
						String contentDisposition, String mimetype, long contentLength) {
					Debug.d("DownloadListener" + downLoadUrl);
					// Downloads are never fetched by the WebView; the URL is passed to an outside
					// app instead.
					openSystemWebvew(downLoadUrl);
				}
			});

			break;
		case "redirect":
			// 跳转到指定网页
			webView.setVisibility(View.GONE);

			titleView.setText(notifyInfo.subject);
			contentView.setText(notifyInfo.content);
			confirmButton.setText(notifyInfo.buttonName);
			// With no url, no click listener is set here, so the button does nothing.
			if (notifyInfo.url != null) {
				final String url2 = notifyInfo.url;
				confirmButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openSystemWebvew(url2);
					}
				});
			}

			break;
		case "text":
			// 显示文本
			webView.setVisibility(View.GONE);

			confirmButton.setVisibility(View.GONE);

			titleView.setText(notifyInfo.subject);
			contentView.setText(notifyInfo.content);
			confirmButton.setText(notifyInfo.buttonName);
			break;
		default:
			break;
		}

	}

	public static boolean isSameOrigin(String base, String target) {
		if (base == null || target == null) {
			return false;
		}
		Uri baseUri = Uri.parse(base);
		Uri targetUri = Uri.parse(target);
		return baseUri.getScheme() != null && baseUri.getScheme().equalsIgnoreCase(targetUri.getScheme())
				&& baseUri.getHost() != null && baseUri.getHost().equalsIgnoreCase(targetUri.getHost())
				&& baseUri.getPort() == targetUri.getPort();
	}

	/**
	 * Reached from page script as js2java.getInfo(); per the WebView docs, such calls arrive on a
	 * WebView thread, not the main thread.
	 */
	@JavascriptInterface
	public String getInfo() {
		Debug.i("WebviewActivity getInfo pid = " + android.os.Process.myPid() + " , tid = " + android.os.Process.myTid() + " , uid = "
				+ android.os.Process.myUid());

		Map<String, Object> args = new HashMap<String, Object>();
		// If a lookup throws partway, the fields already added are still returned; user_id and
		// login_token appear only when an active user exists.
		try {
			args.put("app_id", GalvolinController.getInstance().getAppId());
			args.put("platform_id", GalvolinController.getInstance().getPlatformId());
			args.put("channel_id", GalvolinController.getInstance().getChannelId());
			User user = GalvolinController.getInstance().getUserSession().getActiveUser();
			if (user != null) {
				args.put("user_id", user.getUserId());
				args.put("login_token", user.getToken());
			}
			args.put("udid", GalvolinController.getInstance().getSystemInfo().udid);
		} catch (Exception e) {
			Debug.w(e);
		}
		// 只记录字段名，不记录登录凭证
		Debug.i("js bridge getInfo", args.keySet().toString());
		return new JSONObject(args).toString();
	}

	public NotifyStageFragment(NotifyActivity.Notice notice) {
		this.notifyInfo = notice;

	}
	/**
	 * Cached so that a new view creation after onDestroyView reuses the rendered tree instead of
	 * inflating and rendering again.
	 */
	private View rootView;

	@Override
	@JavascriptInterface
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Debug.i("onCreateView event " + notifyInfo.id + " " + notifyInfo.subject);
		if (rootView == null) {
			rootView = inflater.inflate(TR.layout.gg_notify_stage, container, false);
			webView = (WebView) rootView.findViewById(TR.id.gg_webview_notify);

			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setDomStorageEnabled(true);

			// Lets page script open windows without a user gesture.
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setDefaultTextEncodingName("utf-8");
			settings.setBlockNetworkImage(false);

			titleView = (TextView) rootView.findViewById(TR.id.gg_tv_title);
			contentView = (TextView) rootView.findViewById(TR.id.gg_tv_content);
			confirmButton = (Button) rootView.findViewById(TR.id.gg_btn_confirm);
			renderNotify(notifyInfo);

		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		Debug.i("onDestroy event " + notifyInfo.id + " " + notifyInfo.subject);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Debug.i("onDestroyView event " + notifyInfo.id + " " + notifyInfo.subject);

		// A View can have only one parent, so the cached root is detached here so that the next
		// onCreateView can hand it to a new container.
		if (rootView != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		Debug.i("onDetach event " + notifyInfo.id + " " + notifyInfo.subject);

		super.onDetach();
	}

	/**
	 * Also callable from page script; any failure, such as no app for the URI, is logged rather
	 * than thrown.
	 */
	@JavascriptInterface
	/**
	 * 打开系统浏览器
	 * 
	 * @param url
	 */
	public void openSystemWebvew(String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch (Exception e) {
			Debug.e(e);
		}
	}

}
