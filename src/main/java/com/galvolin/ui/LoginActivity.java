/*
 * Abstract base for login screens. On creation it registers itself with the controller's activity
 * manager and keeps the support fragment manager for subclasses. On destruction it clears that
 * registration. It also consumes ACTION_DOWN touches that land beyond the window edges by more
 * than the window touch slop, so those touches never reach the default handling.
 */
package com.galvolin.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;

public abstract class LoginActivity extends FragmentActivity {
	protected FragmentManager fragmentManager;

	private boolean isTouchOutside(Activity activity, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		// Touch coordinates are relative to the window, so a touch outside falls below zero or
		// past the decor size. With a slop of 16, x = -10 still counts as inside and x = -20
		// counts as outside.
		int windowTouchSlop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
		final View decorView = activity.getWindow().getDecorView();

		if ((x < -windowTouchSlop) || (y < -windowTouchSlop) || (x > (decorView.getWidth() + windowTouchSlop)) || (y > (decorView.getHeight() + windowTouchSlop))) return true;
		else return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Debug.i("LoginActivity", "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isTouchOutside(this, event)) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GalvolinController.getInstance().getActivityManager().setLoginActivity(this);
		fragmentManager = getSupportFragmentManager();
		Debug.i("LoginActivity", "onCreate");
	}

	@Override
	protected void onDestroy() {
		// The registration is cleared before super.onDestroy(), and only when a controller
		// instance exists.
		if (GalvolinController.getInstance() != null) {
			GalvolinController.getInstance().getActivityManager().clearLoginActivity();
		}
		super.onDestroy();
		Debug.i("LoginActivity", "onDestroy");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Debug.i("LoginActivity", "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Debug.i("LoginActivity", "onStop");
	}
}
