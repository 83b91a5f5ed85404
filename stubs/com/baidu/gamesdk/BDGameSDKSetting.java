// Stand-in for the Baidu game SDK's com.baidu.gamesdk.BDGameSDKSetting (Baidu's sign-in and
// billing service, which can't be had here): the settings BDGameSDK.init checks.
package com.baidu.gamesdk;

public class BDGameSDKSetting {
    public enum Orientation {
        LANDSCAPE, PORTRAIT
    }

    public enum Domain {
        RELEASE
    }

    private int appID;
    private String appKey;

    public int getAppID() {
        return appID;
    }

    public void setAppID(int appID) {
        this.appID = appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setDomain(Domain domain) {
    }

    public void setOrientation(Orientation orientation) {
    }
}
