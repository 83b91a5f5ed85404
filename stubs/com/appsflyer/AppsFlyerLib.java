// Stand-in for the AppsFlyer attribution SDK's AppsFlyerLib, which no package registry here
// serves. Like the SDK it makes the install's AppsFlyer id once ("<millis>-<random>") and keeps it
// in the app's preferences, so later calls return the same id.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Random;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            prefs.edit().putString("uid", uid).commit();
        }
        Log.i("AppsFlyerLib", "getAppsFlyerUID " + uid);
        return uid;
    }
}
