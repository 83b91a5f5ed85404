package com.velvatro.helper;

import android.content.Context;

import com.MelraTix.MelraTixHelper;
import com.appsflyer.AppsFlyerLib;
import com.galvolin.utils.Debug;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

//归因与设备广告ID
public class StatisticsHelper {
    private static StatisticsHelper instance;

    // Google advertising id from Google Play services, empty until fetchGoogleAID has it.
    public volatile String GoogleAID = "";

    public static synchronized StatisticsHelper getInstance() {
        if (instance == null) {
            instance = new StatisticsHelper();
        }
        return instance;
    }

    // Google Play services answers only off the main thread.
    public void fetchGoogleAID(final Context context) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // If the call throws, GoogleAID keeps its earlier value, which is empty before
                    // the first success.
                    GoogleAID = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    Debug.w(e);
                }
            }
        }.start();
    }

    public String getAppsFlyerId() {
        // This uses the app context from MelraTixHelper rather than one passed in.
        return AppsFlyerLib.getInstance().getAppsFlyerUID(MelraTixHelper.getContext());
    }
}
