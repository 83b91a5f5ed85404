// Stand-in for the rewarded-video ad SDK (the ad networks AdHelper shows ads through), which no
// package registry here serves. It keeps and logs each request. It shows no ad and grants no
// reward: every request fails with "no fill" unless a test sets fill (an ad loads, shows and
// closes) and reward (the player watched it to the end).
package adsdk;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RewardedVideoSdk {

    public interface Listener {
        void onLoaded();

        void onClosed(boolean rewarded);

        void onFailed(String reason);
    }

    /** The ad platform of every request, in order. */
    public static final List<String> requests = new ArrayList<String>();
    public static boolean fill = false;
    public static boolean reward = false;

    public static void show(Activity activity, String platform, Listener listener) {
        requests.add(platform);
        Log.i("RewardedVideoSdk", "show " + platform + " fill=" + fill + " reward=" + reward);
        if (!fill) {
            listener.onFailed("no fill");
            return;
        }
        listener.onLoaded();
        listener.onClosed(reward);
    }
}
