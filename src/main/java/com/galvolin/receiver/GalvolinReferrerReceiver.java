/*
 * Handles the Play Store install-referrer broadcast. It URL-decodes the referrer extra and reports
 * it as an "install_referrer" event through the controller's statistic manager. If that report
 * throws, it saves the referrer under "Referrer" in the "SevengaReferrer" preferences instead. In
 * both cases it then passes the same intent to Adjust's receiver, looked up by reflection, and
 * ignores any failure there.
 */
package com.galvolin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class GalvolinReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Debug.i("SevengaReferrerReceiver", "Receive Intent : " + intent.getAction());
        if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
            String referrer = intent.getStringExtra("referrer");
            String decodedReferrer;
            try {
                // The one-argument decode uses the platform default charset and turns '+' into a
                // space, so "utm_source%3Dads%26x%3Dy" becomes "utm_source=ads&x=y"; a null extra
                // stays null and is still reported as a null map value.
                decodedReferrer = referrer == null ? null : URLDecoder.decode(referrer);
            } catch (IllegalArgumentException e) {
                // a malformed escape: the referrer is kept as it came
                decodedReferrer = referrer;
            }
            // The application context is used for the preferences write and for the forwarded call
            // below, so neither depends on the receiver's short-lived context.
            if (context.getApplicationContext() != null) {
                context = context.getApplicationContext();
            }
            Debug.i("SevengaReferrerReceiver", (decodedReferrer == null || decodedReferrer.length() == 0) ? "Have No Referrer." : "Referrer:" + decodedReferrer);
            try {
                Map<String, String> map = new HashMap<>();
                map.put("referrer", decodedReferrer);
                GalvolinController.getInstance().getStatisticManager().sendEvent("install_referrer", map, false);
            } catch (Exception e) {
                // keep the referrer so it can be sent later
                Debug.w("SevengaReferrerReceiver", "Send Referrer throw Exceptions.Try save it.");
                Debug.w(e);
                // commit() writes synchronously, so the fallback value is on disk before onReceive
                // returns and the process may be killed.
                SharedPreferences.Editor edit = context.getSharedPreferences("SevengaReferrer", Context.MODE_PRIVATE).edit();
                edit.putString("Referrer", decodedReferrer);
                edit.commit();
            }
            try {
                // forward the broadcast to Adjust's receiver when that SDK is present
                Class<?> cls = Class.forName("com.adjust.sdk.ReferrerReceiver");
                Object receiver = cls.newInstance();
                // getDeclaredMethod finds only a method declared on that class itself; a missing
                // class, a missing method or a failure inside it all end in the catch below and
                // are only logged.
                cls.getDeclaredMethod("onReceive", Context.class, Intent.class).invoke(receiver, context, intent);
            } catch (Exception e2) {
                Debug.w("Error when calling adjust's ReferrerReceiver");
                Debug.w(e2);
            }
        }
    }
}
