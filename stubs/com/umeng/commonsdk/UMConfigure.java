// Stand-in for the UMeng common SDK's UMConfigure (analytics init), which no package registry
// here serves. It logs what it was given; with no app key it takes UMENG_APPKEY from the
// manifest's meta-data, as the SDK does.
package com.umeng.commonsdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    /** The app key of the last init. */
    public static String appkey;

    /**
     * Ignores pushSecret and starts nothing; the UMeng SDK initializes its services here.
     */
    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        if (appkey == null) {
            try {
                appkey = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData.getString("UMENG_APPKEY");
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("UMConfigure", "no UMENG_APPKEY", e);
            }
        }
        UMConfigure.appkey = appkey;
        Log.i("UMConfigure", "init appkey=" + appkey + " channel=" + channel + " deviceType=" + deviceType);
    }
}
