/*
 * Collects the permissions listed in SdkConfig that the app does not yet hold, asks the hosting
 * Activity for them, and reports one granted-or-denied outcome through the static callback.
 * checkPermissions is the entry point. It fills the shared static missingPermissions list through
 * collectMissingPermissions before requestPermissions reads that list, so the two must run in that
 * order. The host must forward the Activity's permission result to onPermissionsResult, which
 * folds the per-permission results into a single verdict. Below API 23, or when nothing is
 * missing, the callback reports granted at once.
 */
package com.galvolin.engine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.galvolin.engine.controller.SdkConfig;
import com.galvolin.utils.Debug;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.O)
public class PermissionManager {
    /**
     * Rebuilt on every check and shared between collection and request, so a later check replaces
     * the set that an earlier pending request was built from.
     */
    protected static ArrayList<String> missingPermissions = new ArrayList<>();
    /**
     * Single listener: assigning it replaces any earlier one, and while it is null every outcome
     * is dropped without notice.
     */
    public static PermissionCallback callback;

    /**
     * Casts the context to Activity, so callers must pass an Activity rather than an application
     * context.
     */
    @SuppressLint("NewApi")
    private static void requestPermissions(int requestCode, Context context) {
        //申请当前未获得的权限
        ((Activity) context).requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), requestCode);
    }

    public static void onPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults, Context context) {
        // An empty grantResults array (a cancelled request) is reported as denied.
        boolean granted = grantResults.length > 0;
        // The flag is ANDed across all entries, so one result that is not granted keeps it false
        // for good; for example, {GRANTED, DENIED, GRANTED} yields denied.
        for (int i = 0; i < grantResults.length; i++) {
            int result = grantResults[i];
            if (granted && result == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            } else {
                granted = false;
            }
        }

        if (callback != null) {
            if (granted) {
                callback.onPermissionGranted();
            } else {
                callback.onPermissionDenied();
            }
        }
    }

    public static void checkPermissions(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkResult = collectMissingPermissions(context);
            Debug.i("Permission", "checkDangerousPermissions = " + checkResult);
            // collectMissingPermissions returns 2 when anything is missing; request code 1000 is
            // the value the host must match when it forwards the result.
            if (checkResult == 2) {
                requestPermissions(1000, context);
            } else if(checkResult == 0){
                requestPermissions(1000, context);
            } else {
                //需要回调
                if (callback != null) {
                    callback.onPermissionGranted();
                }
            }
        }else {
            // Before API 23 permissions are granted at install time, so granted is reported
            // directly.
            if (callback != null) {
                callback.onPermissionGranted();
            }
        }

    }

    /**
     * 检查权限，即使返回成功，也不保证权限可以正常使用
     * 需要做异常处理
     *
     * @return 2 if some permissions are missing, otherwise 1
     */
    @SuppressLint("NewApi")
    private static int collectMissingPermissions(Context context) {//检查当前所有权限，获取没有获得的权限
        // Cleared first so that permissions granted since the last check are not requested again.
        missingPermissions.clear();
        for (String permission : SdkConfig.permissions) {
            if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                missingPermissions.add(permission);
            }
        }
        //存在未获得的权限
        if (missingPermissions != null && missingPermissions.size() > 0) {
            return 2;
        } else {
            return 1;
        }
    }

}
