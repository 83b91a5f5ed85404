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
    private Domain domain;
    private Orientation orientation;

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
        this.domain = domain;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }
}
