/*
 * Keeps a random UUID device id in private preferences. getDeviceId makes a new one and saves it,
 * and readDeviceID returns the saved one or an empty string.
 */
package com.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

//本地设备ID：第一次生成后保存，之后读取同一个
public class GetDevice {
    private static final String PREFS_NAME = "rg_device";
    private static final String KEY_DEVICE_ID = "device_id";

    //读取之前保存的设备ID，没有时返回空串
    public static String readDeviceID(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_DEVICE_ID, "");
    }

    //生成设备ID并保存
    public static String getDeviceId(Context context) {
        // Every call replaces the saved id; to keep the same one, call readDeviceID first and
        // generate only when it returns an empty string.
        String deviceId = UUID.randomUUID().toString();
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_DEVICE_ID, deviceId);
        editor.commit();
        return deviceId;
    }
}
