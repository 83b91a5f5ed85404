/*
 * Holds mutable static settings read elsewhere. serviceEnabled and statEnabled decide whether
 * GalvolinController.init starts GalvolinService and binds StatService. release checks statEnabled
 * again before unbinding.
 */
package com.galvolin.engine.controller;

public class SdkConfig {
    public static String host = "sdk.example";
    public static String tag = "";

    //打开service
    public static boolean serviceEnabled = false;

    //打开统计
    public static boolean statEnabled = false;

    //打开日志
    public static boolean logEnabled = true;

    //允许的权限
    public static String[] permissions = {
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
    };
}
