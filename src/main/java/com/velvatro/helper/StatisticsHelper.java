package com.velvatro.helper;

import com.MelraTix.MelraTixHelper;
import com.appsflyer.AppsFlyerLib;

//归因与设备广告ID
public class StatisticsHelper {
    private static StatisticsHelper instance;

    // Google advertising id. Its only source is Google Play services, which this build does not
    // ship, so it stays empty.
    public String GoogleAID = "";

    public static synchronized StatisticsHelper getInstance() {
        if (instance == null) {
            instance = new StatisticsHelper();
        }
        return instance;
    }

    public String getAppsFlyerId() {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(MelraTixHelper.getContext());
    }
}
