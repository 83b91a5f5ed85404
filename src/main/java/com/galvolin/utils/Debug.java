/*
 * Each level has a tagged form that checks SdkConfig.logEnabled itself and a tagless form that
 * delegates with defaultTag. The Throwable forms log the throwable's text together with its stack
 * trace.
 */
package com.galvolin.utils;

import android.util.Log;

import com.galvolin.engine.controller.SdkConfig;

/**
 * The SDK's logger over android.util.Log. Nothing is written while SdkConfig.logEnabled is false.
 * Calls without a tag use SdkConfig.tag, or "Galvolin" when that is blank.
 */
public class Debug {

    private static String defaultTag() {
        // Read on every call, so a change to SdkConfig.tag takes effect at once; a tag made only
        // of spaces counts as blank.
        return SdkConfig.tag == null || SdkConfig.tag.trim().equals("") ? "Galvolin" : SdkConfig.tag;
    }

    public static void d(String msg) {
        d(defaultTag(), msg);
    }

    public static void d(String tag, String msg) {
        if (SdkConfig.logEnabled) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(defaultTag(), msg);
    }

    public static void i(String tag, String msg) {
        if (SdkConfig.logEnabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        w(defaultTag(), msg);
    }

    public static void w(String tag, String msg) {
        if (SdkConfig.logEnabled) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    /**
     * The message is String.valueOf(t), the throwable's class and message, and the third argument
     * adds its stack trace.
     */
    public static void w(Throwable t) {
        if (SdkConfig.logEnabled) {
            Log.w(defaultTag(), String.valueOf(t), t);
        }
    }

    public static void e(String msg) {
        e(defaultTag(), msg);
    }

    public static void e(String tag, String msg) {
        if (SdkConfig.logEnabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(Throwable t) {
        if (SdkConfig.logEnabled) {
            Log.e(defaultTag(), String.valueOf(t), t);
        }
    }
}
