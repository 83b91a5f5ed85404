/*
 * Launcher splash screen that runs only as the task root. It shows a full-screen image view and
 * queries device status on a background thread. The status response can turn on the application's
 * forced login flag, and both success and failure continue to onStatusLoaded on the UI thread.
 * That step reads the main activity class, the duration and the asset paths from GalvolinString.
 * It then fades in each splash image in turn before starting the main activity and finishing.
 */
package com.galvolin.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvolin.engine.GalvolinApplication;
import com.galvolin.network.ChangeLoginTypeRequest;
import com.galvolin.utils.Debug;
import com.galvolin.utils.GalvolinString;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SplashActivity extends Activity {
	protected List<String> splashPaths;
	protected ImageView splashImage;
	protected RelativeLayout rootLayout;
	/**
	 * In milliseconds, and replaced by GalvolinString.splash_duration once the status has loaded.
	 */
	protected long splashDuration = 2 * 1000;
	protected String mainActivityClass;

	protected void loadDeviceStatus() {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				new ChangeLoginTypeRequest(SplashActivity.this) {

					@Override
					protected void onConnectSuccess(JSONObject response) {
						try {
							String deviceOpenStatus = response.optString("deviceOpenStatus");
							// Only the exact string "1" sets the flag. optString gives "" for a
							// missing key, so any other value leaves the flag unchanged, while an
							// exception clears it.
							if (deviceOpenStatus.equals("1")) {
								GalvolinApplication.setForceGaveGameLogin(true);
							}
						} catch (Exception e) {
							GalvolinApplication.setForceGaveGameLogin(false);
						}
						onStatusLoaded();
					}

					@Override
					protected void onConnectFailed(int status_code, String error_message) {
						GalvolinApplication.setForceGaveGameLogin(false);
						onStatusLoaded();
					}
				};
			}
		});
		t.start();
	}

	protected void playSplash(final ImageView imageView, final int index, final int count) {
		AlphaAnimation animate = new AlphaAnimation(0.1f, 1.0f);
		animate.setDuration(splashDuration);
		setSplashImage(imageView, splashPaths.get(index));
		imageView.startAnimation(animate);
		animate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// Each animation end moves on to the next index. With count 3, the end of index 2
				// is the last one and leads to the main activity.
				if (index < count - 1) {
					playSplash(imageView, index + 1, count);
				} else {

					// With no main class configured, the last image stays on screen and the
					// activity does not finish.
					if (mainActivityClass != null && mainActivityClass.length() > 0) {
						startMainActivity(mainActivityClass);
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}

		});
	}

	protected void setSplashImage(ImageView imageView, String path) {
		try {
			Bitmap bitmap = loadBitmap(path);
			splashImage.setImageBitmap(bitmap);
		} catch (Exception e) {
			Debug.w("SplashActivity", "setImage");
			Debug.w(e);
		}
	}

	protected void startMainActivity(String className) {
		try {
			if (className != null && className.length() > 0) {
				Intent intent = new Intent();
				intent.setClassName(this, className);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		} catch (Exception e) {
			Debug.e("SplashActivity");
			Debug.e(e);
		}
		// finish runs even when the class name is empty or the start threw, so the splash is never
		// left behind the main activity.
		finish();
	}

	/**
	 * Returns null when the asset cannot be opened or decoded, and the image view then gets a null
	 * bitmap.
	 */
	protected Bitmap loadBitmap(String path) {
		AssetManager am = getResources().getAssets();
		InputStream is = null;
		Bitmap bm = null;
		try {
			is = am.open(path);
			bm = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			Debug.w("SplashActivity", "IOException");
			Debug.w(e);
		}
		return bm;
	}

	protected void onStatusLoaded() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					mainActivityClass = GalvolinString.main_activity;
					// A non-numeric duration throws NumberFormatException. The catch below then
					// skips the splash and goes straight to the main activity.
					splashDuration = Long.valueOf(GalvolinString.splash_duration);
					splashPaths = collectSplashPaths();
					Debug.w("SplashActivity size = " + splashPaths.size());
					if (splashPaths.size() > 0) {
						playSplash(splashImage, 0, splashPaths.size());
					} else {
						startMainActivity(mainActivityClass);
					}
				} catch (Exception e) {
					startMainActivity(mainActivityClass);
					Debug.w("SplashActivity");
					Debug.w(e);
				}
			}
		});
	}

	protected List<String> collectSplashPaths() {
		List<String> pathList = new ArrayList<String>();
		// Reflection gives no fixed field order, so the images play in whatever order getFields
		// returns.
		Field[] fields = GalvolinString.class.getFields();
		for (Field field : fields) {
			if (field.getName().startsWith("splash_path_")) {
				try {
					String path = (String) field.get(field.getName());
					// Besides null and empty values, the literal text "null" is also skipped.
					if (path != null && !path.equals("null") && path.length() > 0) {
						pathList.add(path);
					}
				} catch (IllegalArgumentException e) {
					Debug.w("SplashActivity", "IllegalArgumentException");
					Debug.w(e);
				} catch (IllegalAccessException e) {
					Debug.w("SplashActivity", "IllegalAccessException");
					Debug.w(e);
				}
			}
		}
		return pathList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A splash started on top of an existing task finishes at once instead of running the
		// startup flow again.
		if (!isTaskRoot()) {
			Debug.e("GaveGame", "isTaskRoot , then return");
			finish();
			return;
		}
		Debug.i("GaveGame", "SplashActivity onCreate");
		// requestWindowFeature has to come before setContentView, which is called below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		rootLayout = new RelativeLayout(this);
		setContentView(rootLayout);

		splashImage = new ImageView(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		splashImage.setLayoutParams(layoutParams);
		splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
		rootLayout.addView(splashImage);
		loadDeviceStatus();
	}
	
}
