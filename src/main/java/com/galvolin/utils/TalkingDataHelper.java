/*
 * Loads an analytics class by reflection in init and later calls its device-id method through the
 * cached Method; getDeviceId returns null until init has found that method.
 */
package com.galvolin.utils;

import android.content.Context;

import java.lang.reflect.Method;

public class TalkingDataHelper {

	static Class<?> talkingDataClass;
	static Method initMethod;
	static Method deviceIdMethod;

	public static void init(Context context) {
		try {
			// tdConfig 1 also initialises the library with the configured ids, 0 only looks up
			// getDeviceId, and any other value sets nothing; deviceIdMethod is assigned last, so
			// any earlier failure leaves it null.
			if (PackConfig.tdConfig == 1) {
				talkingDataClass = Class.forName("com.tendcloud.appcpa.TalkingDataAppCpa");
				initMethod = talkingDataClass.getDeclaredMethod("init", Context.class, String.class, String.class);
				initMethod.invoke(talkingDataClass, context, PackConfig.TD_TDID, PackConfig.TD_CHANNEL);
				deviceIdMethod = talkingDataClass.getDeclaredMethod("getDeviceId", Context.class);
			} else if (PackConfig.tdConfig == 0) {
				talkingDataClass = Class.forName("com.tendcloud.appcpa.TalkingDataAppCpa");
				deviceIdMethod = talkingDataClass.getDeclaredMethod("getDeviceId", Context.class);
			}
		} catch (Exception e) {
			Debug.w(e);
		}
	}

	public static String getDeviceId(Context context) {
		String result = null;
		try {
			if (deviceIdMethod != null) {
				result = (String) deviceIdMethod.invoke(talkingDataClass, context);
			}
		} catch (Exception e) {
			Debug.w(e.toString());
		}
		return result;
	}

}
