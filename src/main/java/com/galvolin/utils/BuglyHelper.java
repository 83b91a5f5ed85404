/*
 * Calls the Bugly crash-reporting and logging API through reflection, so this class compiles and
 * runs without a direct link to those classes. init reads PackConfig.buglyConfig and resolves
 * Class and Method handles into the static fields below. PackConfig.init must run first, or the
 * value is still its default 0 and nothing is resolved. Each public wrapper checks its own handle
 * for null and invokes it, so a feature that was never resolved does nothing. Every exception,
 * whether from a lookup or from the invoked method, is caught and logged as a warning under this
 * class's name rather than rethrown.
 */
package com.galvolin.utils;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class BuglyHelper implements NotProguard{

    /**
     * Class handles stay null until init loads them. The wrappers pass them as the invoke
     * receiver, which Method.invoke ignores when the target method is static.
     */
    static Class<?> CrashReport = null;
    static Class<?> BuglyLog = null;

    /**
     * Method handles are shared by all wrappers and are each null until init resolves them; a null
     * handle turns its wrapper into a no-op.
     */
    static Method setUserId = null;
    static Method dMethod = null;
    static Method iMethod = null;
    static Method wMethod = null;
    static Method eMethod = null;
    static Method postCatchedException = null;
    static Method putUserData = null;
    static Method setUserSceneTag = null;

    public static void init(Context context) {
        try {
            // Only the value 2 loads CrashReport, starts crash reporting and resolves setUserId.
            if (PackConfig.buglyConfig == 2) {
                CrashReport = Class.forName("com.tencent.bugly.crashreport.CrashReport");
                Method initCrash = CrashReport.getDeclaredMethod("initCrashReport", Context.class);
                // For a static method, Method.invoke ignores the receiver, so passing the Class
                // object works the same as passing null.
                initCrash.invoke(CrashReport, context);
                setUserId = CrashReport.getDeclaredMethod("setUserId", new Class[]{String.class});
                Log.e("GaveGameSDK", "GaveGameSDK init Bugly");
            }
            // Any value of 1 or more enters this block. Lookups run top to bottom, so if one
            // throws, the handles already assigned keep their values and every later one stays
            // null.
            if (PackConfig.buglyConfig >= 1) {
                BuglyLog = Class.forName("com.tencent.bugly.crashreport.BuglyLog");
                dMethod = BuglyLog.getDeclaredMethod("d", new Class[]{String.class, String.class});
                eMethod = BuglyLog.getDeclaredMethod("e", new Class[]{String.class, String.class});
                wMethod = BuglyLog.getDeclaredMethod("w", new Class[]{String.class, String.class});
                iMethod = BuglyLog.getDeclaredMethod("i", new Class[]{String.class, String.class});
                postCatchedException = CrashReport.getDeclaredMethod("postCatchedException", new Class[]{Throwable.class});
                putUserData = CrashReport.getDeclaredMethod("putUserData", new Class[]{Context.class, String.class, String.class});
                setUserSceneTag = CrashReport.getDeclaredMethod("setUserSceneTag", new Class[]{Context.class, int.class});
                Log.e("GaveGameSDK", "GaveGameSDK open Bugly Log");
            } else {
                Log.e("GaveGameSDK", "GaveGameSDK close Bugly Log");
            }
        } catch (Exception e) {
            // The failure is only logged; callers of init get no signal, and the unresolved
            // wrappers fall back to doing nothing.
            Log.w(BuglyHelper.class.getName(), e.toString());
        }
    }

    public static void setUserId(String username) {
        try {
            if (setUserId != null) {
                // A failure inside the invoked call arrives wrapped in InvocationTargetException
                // and is caught here, so it never reaches the caller.
                setUserId.invoke(CrashReport, username);
            }
        } catch (Exception e) {
            Log.w(BuglyHelper.class.getName(), e.toString());
        }
    }

    public static void d(String tag, String msg) {
        try {
            if (dMethod != null) {
                // The four log wrappers differ only in which handle they use; each resolved lookup
                // takes two String parameters, tag then message.
                dMethod.invoke(BuglyLog, tag, msg);
            }
        } catch (Exception e) {
            Log.w(BuglyHelper.class.getName(), e.toString());
        }
    }

    public static void i(String tag, String msg) {
        try {
            if (iMethod != null) {
                iMethod.invoke(BuglyLog, tag, msg);
            }
        } catch (Exception e) {
            Log.w(BuglyHelper.class.getName(), e.toString());
        }
    }

    public static void w(String tag, String msg) {
        try {
            if (wMethod != null) {
                wMethod.invoke(BuglyLog, tag, msg);
            }
        } catch (Exception e) {
            Log.w(BuglyHelper.class.getName(), e.toString());
        }
    }

    public static void e(String tag, String msg) {
        try {
            if (eMethod != null) {
                eMethod.invoke(BuglyLog, tag, msg);
            }
        } catch (Exception e) {
            Log.w(BuglyHelper.class.getName(), e.toString());
        }
    }

    public static void postCatchedException(Throwable t) {
        try {
            if (postCatchedException != null) {
                // The Throwable is handed over as-is; this wrapper neither throws nor returns a
                // result.
                postCatchedException.invoke(CrashReport, t);
            }
        } catch (Exception e) {
            Log.w(BuglyHelper.class.getName(), e.toString());
        }
    }

    public static void putUserData(Context context, String key, String value) {
        try {
            if (putUserData != null) {
                // The argument order must match the Context, String, String signature resolved in
                // init.
                putUserData.invoke(CrashReport, context, key, value);
            }
        } catch (Exception e) {
            Log.w(BuglyHelper.class.getName(), e.toString());
        }
    }

    public static void setUserSceneTag(Context context, int tag) {
        try {
            if (setUserSceneTag != null) {
                // The int argument is boxed to Integer for invoke and unboxed to fit the int
                // parameter type resolved in init.
                setUserSceneTag.invoke(CrashReport, context, tag);
            }
        } catch (Exception e) {
            Log.w(BuglyHelper.class.getName(), e.toString());
        }
    }
}
