/*
 * Wraps a push-notification library reached only through reflection: init looks up its classes and
 * methods when xingeConfig is 1, and each other method invokes the cached Method if it was found,
 * logging any exception. Before init, or with the library absent, every call does nothing and
 * getToken returns null.
 */
package com.galvolin.utils;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class XGHelper implements NotProguard {

	static Class<?> XGPushManager;
	static Class<?> XGPushConfig;
	static Method registerPush;
	static Method appendAccount;
	static Method setTag;
	static Method getToken;

	public static void appendAccount(Context context, String account) {
		try {
			if (appendAccount != null) {
				// The class object is passed as receiver; Method.invoke ignores it for a static
				// method.
				appendAccount.invoke(XGPushManager, context, account);
			}
		} catch (Exception e) {
			Log.w(XGHelper.class.getName(), e.toString());
		}
	}

	public static String getToken(Context context) {
		String result = null;
		try {
			if (getToken != null) {
				result = (String) getToken.invoke(XGPushConfig, context);
			}
		} catch (Exception e) {
			Log.w(XGHelper.class.getName(), e.toString());
		}
		return result;
	}

	public static void init(Context context) {
		try {
			if (PackConfig.xingeConfig == 1) {
				// Lookups run in order and the first failure ends init, so methods found before it
				// stay usable while later ones stay null; for example, a missing XGPushConfig
				// leaves only getToken null.
				XGPushManager = Class.forName("com.tencent.android.tpush.XGPushManager");
				registerPush = XGPushManager.getDeclaredMethod("registerPush", Context.class);
				appendAccount = XGPushManager.getDeclaredMethod("appendAccount", Context.class, String.class);
				setTag = XGPushManager.getDeclaredMethod("setTag", Context.class, String.class);

				XGPushConfig = Class.forName("com.tencent.android.tpush.XGPushConfig");
				getToken = XGPushConfig.getDeclaredMethod("getToken", Context.class);
			}
		} catch (Exception e) {
			Log.w(XGHelper.class.getName(), e.toString());
		}
	}

	public static void registerPush(Context context) {
		try {
			if (registerPush != null) {
				registerPush.invoke(XGPushManager, context);
			}
		} catch (Exception e) {
			Log.w(XGHelper.class.getName(), e.toString());
		}
	}

	public static void setTag(Context context, String tag) {
		try {
			if (setTag != null) {
				setTag.invoke(XGPushManager, context, tag);
			}
		} catch (Exception e) {
			Log.w(XGHelper.class.getName(), e.toString());
		}
	}
}
