/*
 * Runs a payment flow inside a WebView and reports the outcome as an ActivityPayResultEvent
 * through the controller's event manager. onCreate sends SelectPayRequest the userId and orderId
 * intent extras, then loads the returned HTML with the pay server's select URL as its base. Pages
 * on that origin reach this activity through the js2java bridge. payResult forwards the page's
 * result, while closeDialog, the close button and Back all lead to a cancel result.
 */
package com.galvolin.ui.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.manager.impl.GaveGamePaymentManagerImpl;
import com.galvolin.event.exevent.ActivityPayResultEvent;
import com.galvolin.network.NetworkUtil;
import com.galvolin.network.SelectPayRequest;
import com.galvolin.ui.NotifyStageFragment;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class PayActivity extends Activity {

	private WebView webView;
	private Button closeButton;

	private String[] keyChars = new String[] { "a", "e", "i", "n", "p", "w", "x", "y", "l" };

	String payUrl = keyChars[5] + keyChars[1] + keyChars[2] + keyChars[6] + keyChars[2] + keyChars[3] + "://"
			+ keyChars[5] + keyChars[0] + keyChars[4] + "/" + keyChars[4] + keyChars[0] + keyChars[7];

	String referer = "";

	public static String getBaseUrl(String url) throws MalformedURLException, URISyntaxException {

		URL parsedUrl = new URL(url);
		String host = parsedUrl.getHost(); // host-->www.baidu.com
		URI uri = parsedUrl.toURI();
		String scheme = uri.getScheme(); // scheme-->http
		return scheme + "://" + host;
	}

	/**
	 * Confirming reports a cancel result and closes the activity, while the negative button only
	 * dismisses and leaves the payment page open. Callers must create and show the builder.
	 */
	public AlertDialog.Builder buildCancelDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(TR.string.gg_pay_cancel_tips);
		builder.setTitle(TR.string.gg_pay_title);
		builder.setPositiveButton(TR.string.gg_dialog_confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dispatchPayResult(GaveGamePaymentManagerImpl.GALVOLIN_RESPONSE_RESULT_CANCEL, "", "");
				finish();
			}
		});
		builder.setNegativeButton(TR.string.gg_dialog_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder;
	}

	/**
	 * The only button finishes the activity and dispatches nothing more, because payResult sends
	 * its result before showing this dialog.
	 */
	public AlertDialog.Builder buildMessageDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle(TR.string.gg_pay_title);
		builder.setPositiveButton(TR.string.gg_dialog_confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		return builder;
	}

	protected void dispatchPayResult(int code, String orderId, String product) {
		GalvolinController.getInstance().getEventManager()
				.dispatchEvent(new ActivityPayResultEvent(code, orderId, product));
	}

	@JavascriptInterface
	public void closeDialog() {
		// Bridge calls arrive off the main thread, so the cancel dispatch and finish are posted to
		// the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dispatchPayResult(GaveGamePaymentManagerImpl.GALVOLIN_RESPONSE_RESULT_CANCEL, "", "");
				finish();
			}
		});
	}

	@JavascriptInterface
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView or Android throws, so the order of
		// these calls matters.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(TR.layout.gg_payment_activity);

		closeButton = (Button) findViewById(TR.id.gg_btn_close);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buildCancelDialog().create().show();

			}
		});

		Intent intent = getIntent();
		final String userId = intent.getStringExtra("userId");
		final String orderId = intent.getStringExtra("orderId");

		webView = (WebView) findViewById(TR.id.gg_webview_payment);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setBlockNetworkImage(false);
		final String selectUrl = NetworkUtil.getBaseUrl() + "/mobile/pay/select";

		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Pages with certificate errors are never loaded, and the request is cancelled
				// without telling the user.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Debug.i("PayActivity", "url=" + url);

				HashMap<String, String> extraHeaders = new HashMap<String, String>();
				// The header carries the base URL of the previous overridden link, then referer
				// moves to this link's base. The first link therefore sends an empty Referer, and
				// a URL that getBaseUrl cannot parse leaves referer unchanged.
				try {
					extraHeaders.put("Referer", referer);
					referer = getBaseUrl(url);
				} catch (Exception e) {
					e.printStackTrace();
					Debug.e(e);
				}
				// Any URL starting with "http" loads in place, with the result bridge only on the
				// pay server's own pages. Other schemes are handed to an outside app and dropped
				// silently if nothing handles them.
				if (url.startsWith("http") || url.startsWith("https")) {
					if (NotifyStageFragment.isSameOrigin(selectUrl, url)) {
						webView.addJavascriptInterface(PayActivity.this, "js2java");
					} else {
						webView.removeJavascriptInterface("js2java");
					}
					webView.loadUrl(url, extraHeaders);
				} else {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					} catch (Exception ex) {

					}
				}
				// Returning true stops WebView's own load, because the http branch has already
				// loaded the URL with the extra headers.
				return true;

			}

		});
		// Registered up front because the selection page arrives through loadDataWithBaseURL, not
		// through a followed link that shouldOverrideUrlLoading would see.
		webView.addJavascriptInterface(this, "js2java");
		new SelectPayRequest(userId, orderId) {

			@Override
			protected void onFailure(int errorCode, String errorMessage) {
				Debug.w("PayActivity", "onSelectFailed errorCode = " + errorCode + " , errorMessage = " + errorMessage);
				// The activity stays open here, with nothing loaded in the WebView.
				dispatchPayResult(GaveGamePaymentManagerImpl.GALVOLIN_RESPONSE_RESULT_FAILED, "", "");
			}

			@Override
			protected void onSuccess(final String data) {
				GalvolinController.getInstance().post2MainThread(new Runnable() {

					@Override
					public void run() {
						// The HTML uses selectUrl as its base, so its relative links resolve
						// against the pay server and pass the same-origin check in
						// shouldOverrideUrlLoading.
						webView.loadDataWithBaseURL(selectUrl, data, "text/html", "UTF-8", null);
					}
				});

			}
		}.connect();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never leaves directly: it asks for confirmation and, if confirmed, reports a
		// cancel.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			buildCancelDialog().create().show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@JavascriptInterface
	public void payResult(final String payload) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				try {
					// All four keys are read before any dispatch. Invalid JSON, or a payload
					// missing any key (for example one without orderId), throws here and sends a
					// single FAILED result instead of its ret.
					JSONObject json = new JSONObject(payload);
					int ret = json.getInt("ret");
					String msg = json.getString("msg");
					String orderId = json.getString("orderId");
					String type = json.getString("type");
					dispatchPayResult(ret, orderId, type);

					// Only OK and PROCESSING show the server's message and close on confirm. Any
					// other code leaves the payment page open.
					if (ret == GaveGamePaymentManagerImpl.GALVOLIN_RESPONSE_RESULT_OK
							|| ret == GaveGamePaymentManagerImpl.GALVOLIN_RESPONSE_RESULT_PROCESSING) {
						buildMessageDialog(msg).create().show();
					}
				} catch (JSONException e) {
					Debug.w(e);
					dispatchPayResult(GaveGamePaymentManagerImpl.GALVOLIN_RESPONSE_RESULT_FAILED, "", "");
				}

			}
		});
	}

}
