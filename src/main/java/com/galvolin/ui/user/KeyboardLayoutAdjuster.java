/*
 * Resizes an activity's content view and a WebView when the soft keyboard opens or closes. attach
 * creates an instance that registers a global layout listener on the first child of
 * android.R.id.content. On each layout pass where the visible window height changed, adjustLayout
 * sets the content height and gives the WebView new LinearLayout parameters. contentView is
 * static, so a later attach replaces the view that getVisibleHeight measures for every instance.
 */
package com.galvolin.ui.user;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galvolin.engine.controller.GalvolinController;

public class KeyboardLayoutAdjuster {

	private static View contentView;

	/**计算contentView的可见高度，在底部键盘出/入时，Android会重新计算
	 * 布局，会扩大/缩小可见区域的高度
	 */
	static int getVisibleHeight() {
		Rect r = new Rect();
		contentView.getWindowVisibleDisplayFrame(r);
		return r.bottom - r.top;
	}

	public static void attach(final Activity activity, final WebView webView) {
		// No reference is kept here; the listener is an anonymous inner class and keeps the
		// instance alive.
		new KeyboardLayoutAdjuster(activity, webView);
	}

	/**
	 * Starts at 0, so the first layout pass with a nonzero visible height always adjusts.
	 */
	private int lastVisibleHeight;

	private FrameLayout.LayoutParams contentParams;

	private KeyboardLayoutAdjuster(final Activity activity, final WebView webView) {
		contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			public void onGlobalLayout() {
				adjustLayout(activity, webView);
			}
		});
		contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();

	}

	private void adjustLayout(Activity activity, final WebView webView) {
		int visibleHeight = getVisibleHeight();

		if (visibleHeight != lastVisibleHeight) {
			int rootViewHeight = contentView.getRootView().getHeight();
			int heightDifference = rootViewHeight - visibleHeight;
			// A gap larger than a quarter of the root height counts as the keyboard showing. With
			// root 1920 and visible 1100, the gap of 820 exceeds 480 and the content shrinks to
			// 1100. In portrait on a 1080-wide screen the WebView becomes 1080 by 1080, because
			// its height is capped at the screen width.
			if (heightDifference > (rootViewHeight / 4)) {
				contentParams.height = rootViewHeight - heightDifference;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				DisplayMetrics dm = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
				// 非横屏：宽为屏幕宽，高是未被软键盘遮挡部分的高度（不超过屏幕宽）
				if (GalvolinController.getInstance().getScreenOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					lp.width = dm.widthPixels;
					if (visibleHeight > dm.widthPixels) {
						lp.height = dm.widthPixels;
					} else {
						lp.height = visibleHeight;
					}
				} else {
					// 横屏：宽取屏幕高，高是未被软键盘遮挡部分的高度
					lp.width = dm.heightPixels;
					lp.height = visibleHeight;
				}
				webView.setLayoutParams(lp);
			} else {
				contentParams.height = rootViewHeight;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				DisplayMetrics dm = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
				// 非横屏：宽、高都取屏幕宽
				if (GalvolinController.getInstance().getScreenOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					lp.width = dm.widthPixels;
					lp.height = dm.widthPixels;
				} else {
					// 横屏：宽取屏幕高，高是可见部分的高度
					lp.width = dm.heightPixels;
					lp.height = visibleHeight;
				}
				webView.setLayoutParams(lp);
			}

			contentView.requestLayout();
			lastVisibleHeight = visibleHeight;
		}
	}
}
