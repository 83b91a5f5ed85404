/*
 * Holds fixed build constants and a set of run-time switches that init copies from the
 * application's manifest meta-data. Other classes read the switches afterwards; BuglyHelper.init
 * reads buglyConfig, so it depends on init having run first. Until init succeeds, every int switch
 * stays 0 and both strings stay null.
 */
package com.galvolin.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class PackConfig implements NotProguard{
    public static final int buildVersion = 0;
    public static final String buildVersionName = "3.0.0";
    public static final int buildSerial = 3;
    public static final String sdkVersion = buildVersionName;//SDK版本 

    /**
     * BuglyHelper.init reads this switch: 2 starts crash reporting, and 1 or more enables logging.
     */
    public static int buglyConfig = 0;
    public static int xingeConfig = 0;
    public static int tdConfig = 0;
    public static String TD_TDID = null;
    public static String TD_CHANNEL = null;

    /**
     * These scene tag values come from meta-data and are 0 when the key is absent or init has not
     * run.
     */
    public static int SCENE_TAG_SDK_INIT = 0;
    public static int SCENE_TAG_SDK_LOGIN = 0;
    public static int SCENE_TAG_SDK_PAYMENT = 0;
    public static int SCENE_TAG_SDK_USERCENTER = 0;
    public static int SCENE_TAG_SDK_EXIT = 0;
    public static int SCENE_TAG_SDK_GAME = 0;

    public static void init(Application context) {
        try {
            // This call throws NameNotFoundException if the package is unknown. That exception,
            // and any other in this block, goes to the catch; fields assigned before the failure
            // keep their new values.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getInt returns 0 for a missing key, so an absent entry reads as off.
            buglyConfig = appInfo.metaData.getInt("GG_BUGLY_CONGIF");
            xingeConfig = appInfo.metaData.getInt("GG_XINGGE_CONGIF");
            tdConfig = appInfo.metaData.getInt("GG_TD_CONGIF");
            TD_TDID = appInfo.metaData.getString("GG_TD_TDID");
            // String concatenation turns the int into text, so 1001 becomes "1001". A missing key
            // gives "0", never null.
            TD_CHANNEL = "" + appInfo.metaData.getInt("GG_TD_CHANNEL");

            SCENE_TAG_SDK_INIT = appInfo.metaData.getInt("GG_SCENE_TAG_SDK_INIT");
            SCENE_TAG_SDK_LOGIN = appInfo.metaData.getInt("GG_SCENE_TAG_SDK_LOGIN");
            SCENE_TAG_SDK_PAYMENT = appInfo.metaData.getInt("GG_SCENE_TAG_SDK_PAYMENT");
            SCENE_TAG_SDK_USERCENTER = appInfo.metaData.getInt("GG_SCENE_TAG_SDK_USERCENTER");
            SCENE_TAG_SDK_EXIT = appInfo.metaData.getInt("GG_SCENE_TAG_SDK_EXIT");
            SCENE_TAG_SDK_GAME = appInfo.metaData.getInt("GG_SCENE_TAG_SDK_GAME");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PackConfig", "Package Name Not Found Exception");
        }
    }
}
