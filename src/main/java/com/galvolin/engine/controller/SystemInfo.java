/*
 * Gathers device, network, locale, screen and app-version details into public String fields at
 * construction, then derives device identifiers once the runtime-permission check resolves. The
 * constructor fills the values that need no dangerous permission and installs a PermissionManager
 * callback. Both callback outcomes run generateDeviceID, which reads telephony IDs, hashes a UDID
 * through PasswordEncryptor and triggers the controller's open action. getTotalSystemInfo reflects
 * over the public String fields to build a report map, so adding a public String field adds a key
 * to that map; getSimpleSystemInfo returns a small fixed subset. The fields therefore act as a
 * shared, mutable record that the callback updates after the constructor returns.
 */
package com.galvolin.engine.controller;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.galvolin.engine.PermissionCallback;
import com.galvolin.engine.PermissionManager;
import com.galvolin.utils.Debug;
import com.galvolin.utils.IpAddressUtils;
import com.galvolin.utils.NotProguard;
import com.galvolin.utils.PasswordEncryptor;
import com.galvolin.utils.TalkingDataHelper;
import com.galvolin.utils.GalvolinString;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SystemInfo implements NotProguard{

    private static final String TAG = "SystemInfo";
    private static final Uri ATTRIBUTION_ID_CONTENT_URI =
            Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
    private static final String ATTRIBUTION_ID_COLUMN_NAME = "aid";

    public String os_name;
    public String os_version;
    public String os_lang;
    public String ip;
    public String ip_info = "UNKNOWN_IP_INFO";
    public String mac;
    public String connection_type;
    public String screen_resolution;
    public String mobile_operator;
    public String carrier;
    public String country;
    public String brand;
    public String manufacturer;
    public String model;
    public String android_id;

    public String device_serial;
    /**
     * These start empty and are reset to empty when telephony access is refused.
     */
    public String imei = "";
    public String nimei = "";
    public String imsi = "";

    /**
     * generateDeviceID treats "default" as meaning that no UDID has been generated yet.
     */
    public String udid = "default";
    public String nudid = "default";
    public String tdid = "";

    public String app_version;
    public String app_versioncode;

    /**
     * Reads the active network at call time, unlike connection_type, which init captures once;
     * returns "NO_NETWORK" when no network is active.
     */
    private String getConnectionType() {
        ConnectivityManager connManager = (ConnectivityManager) GalvolinController.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        return networkInfo == null ? "NO_NETWORK" : networkInfo.getTypeName();
    }

    /**
     * Queries another app's attribution provider for the column "aid" and returns "" when the
     * provider gives no cursor or no row.
     */
    private String getFacebookAttributionId(){
        ContentResolver contentResolver = GalvolinController.getApplicationContext().getContentResolver();
        String[] projection = {ATTRIBUTION_ID_COLUMN_NAME};
        Cursor cursor = contentResolver.query(ATTRIBUTION_ID_CONTENT_URI, projection, null, null, null);
        if (cursor == null || !cursor.moveToFirst()) {
            return "";
        }
        String attributionId = cursor.getString(cursor.getColumnIndex(ATTRIBUTION_ID_COLUMN_NAME));
        cursor.close();
        return attributionId;
    }

    //获取本地IP函数
    private String getLocalIpAddress() {
        try {
            // Walks every interface and address and returns the first non-loopback address that
            // IpAddressUtils accepts, so interface order decides which address wins; returns
            // "UNKNOWN_IP" when none qualifies or enumeration throws.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        if (IpAddressUtils.isValidIpAddress(sAddr)) return sAddr;
                    }
                }
            }
        } catch (SocketException ex) {
            Debug.w("SystemInfo", "LocalIpAddress error");
            Debug.w(ex);
        }
        return "UNKNOWN_IP";
    }

    public SystemInfo(Context ctx) {
        init(ctx);

    }

    private void init(final Context ctx) {
        TelephonyManager tmgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wmgr = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        this.os_name = "Android";
        this.os_version = Build.VERSION.RELEASE;
        this.os_lang = Locale.getDefault().getLanguage();
        this.ip = this.getLocalIpAddress();
        this.mac = wmgr.getConnectionInfo().getMacAddress();
        this.connection_type = networkInfo == null ? "NO_NETWORK" : networkInfo.getTypeName();
        // The format is height x width x dpi; for example, a display 1920 high and 1080 wide at
        // 480 dpi gives "1920x1080x480".
        this.screen_resolution = wm.getDefaultDisplay().getHeight()
                + "x" + wm.getDefaultDisplay().getWidth()
                +"x"+dm.densityDpi;
        this.mobile_operator = tmgr.getSimOperatorName();
        this.carrier = tmgr.getNetworkOperatorName();
        this.brand = Build.BRAND;
        this.manufacturer = Build.MANUFACTURER;
        this.model = Build.MODEL;
        this.android_id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The serial is read here without a permission; generateDeviceID may replace it with
        // Build.getSerial() on API 26 and above.
        this.device_serial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? Build.SERIAL : "NO_SERIAL";
        this.country = tmgr.getSimCountryIso();
        // If the lookup fails, app_version and app_versioncode stay null, and getTotalSystemInfo
        // then leaves their keys out.
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            this.app_version = packageInfo.versionName;
            this.app_versioncode = "" + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Debug.w(e);
        }
        // This replaces any earlier PermissionManager callback and captures ctx, so a SystemInfo
        // must be constructed before checkPermissions runs for IDs to be generated. Both branches
        // generate the ID, so the open action goes out even on denial; the denial branch also
        // shows a toast.
        PermissionManager.callback = new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                Debug.i("SystemInfo", "PermissionCheckSuccess");
                generateDeviceID(ctx);
            }

            @Override
            public void onPermissionDenied() {
                Debug.w("SystemInfo", "PermissionCheckFailed");
                generateDeviceID(ctx);
                Toast.makeText(ctx, GalvolinString.permission_check_failed, Toast.LENGTH_LONG).show();
            }

        };
    }

    @TargetApi(Build.VERSION_CODES.O)
    public boolean generateDeviceID(Context context) {
        try {
            // Once a UDID exists, repeated callbacks return early without reading IDs again.
            if (udid != "default") {
                //如果已经获取UDID，那么就不再重新初始化
                return true;
            } else {
                TelephonyManager tele = (TelephonyManager)
                        context.getSystemService(Context.TELEPHONY_SERVICE);
                imei = tele.getDeviceId();
                imsi = tele.getSubscriberId();
                // The UDID is built from imei, android_id and device_serial before the API 26
                // branch updates device_serial, so it uses the serial captured in init.
                udid = this.generateUDID();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // GSM phones report an IMEI; other phone types report a MEID.
                    nimei = tele.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM ? tele.getImei() : tele.getMeid();
                    device_serial = Build.getSerial();
                } else {
                    nimei = imei;
                }
                tdid = TalkingDataHelper.getDeviceId(context);
                Debug.e("TDID",  "tdid is "+tdid);
                GalvolinController.getInstance().sendOpenAction();
                return true;
            }
        }catch (SecurityException se){
            // When telephony reads throw SecurityException, the IDs are reset to empty, the UDID
            // is still derived from android_id and the serial, and the open action is still sent,
            // so the method returns true.
            imei = "";
            imsi = "";
            udid = this.generateUDID();
            GalvolinController.getInstance().sendOpenAction();
            Debug.e(se);
            return true;
        }catch (Exception e){
            // Any other exception returns false without sending the open action; a later call
            // retries only if udid had not yet been assigned.
            Debug.e(e);
            return false;
        }
    }

    /**
     * Each part is added only when it passes its check: an IMEI or MEID of 14 to 15 characters, a
     * non-null android_id, and a serial other than "unknown". For example, "123456789012345",
     * "abc" and "unknown" give "123456789012345abc" before encryption.
     */
    protected String generateNUDID(String n_imei, String android_id, String n_device_serial) {
        StringBuilder orign = new StringBuilder();
        if (n_imei!=null && n_imei.length()>=14 && n_imei.length()<=15){
            orign.append(n_imei);
        }
        if (android_id!=null){
            orign.append(android_id);
        }
        if (n_device_serial!=null && !"unknown".equals(n_device_serial)){
            orign.append(n_device_serial);
        }

        Debug.i(TAG, "generateNUDID: ");
        Debug.i(TAG, "n_imei: "+n_imei);
        Debug.i(TAG, "android_id: "+android_id);
        Debug.i(TAG, "n_device_serial: "+n_device_serial);
        Debug.i(TAG, "n_orign: "+orign.toString());
        return PasswordEncryptor.encrypt(orign.toString());
    }

    protected String generateUDID() {
        StringBuilder orign = new StringBuilder();
        // Unlike generateNUDID, nothing is filtered: a null field is appended as the text "null",
        // so "", "abc" and null give "abcnull".
        orign.append(this.imei).append(this.android_id).append(this.device_serial);

        Debug.i(TAG, "generateUDID: ");
        Debug.i(TAG, "imei: "+imei);
        Debug.i(TAG, "android_id: "+android_id);
        Debug.i(TAG, "device_serial: "+device_serial);
        Debug.i(TAG, "orign: "+orign.toString());

        return PasswordEncryptor.encrypt(orign.toString());
    }

    public Map<String, String> getSimpleSystemInfo() {
        Map<String, String> ret = new HashMap<>();
        // The keys are fixed; udid may still be "default" and tdid "" if the permission callback
        // has not run yet.
        ret.put("app_id", GalvolinController.getInstance().getAppId());
        ret.put("udid", this.udid);
        ret.put("imei", this.imei);
        ret.put("tdid", this.tdid);
        ret.put("connection_type", getConnectionType());
        return ret;
    }

    public Map<String, String> getTotalSystemInfo() {
        Map<String, String> ret = new HashMap<>();
        try {
            Class systeminfo_class = this.getClass();
            // getFields returns the public fields, including inherited ones; a field holding null
            // is not an instance of String, so it is skipped and its key is absent.
            for (Field f : systeminfo_class.getFields()) {
                Object obj = f.get(this);
                if (!(obj instanceof String))
                    continue;
                String value = (String) obj;
                ret.put(f.getName(), value == null ? "" : value);
            }
            // app_id is put after the loop, so it overrides any field with that name; if an
            // exception stops the loop, the partial map is returned without app_id.
            ret.put("app_id", GalvolinController.getInstance().getAppId());
        } catch (Exception e) {
            Debug.w(TAG, "Make SystemInfoMap Failed.");
            Debug.w(e);
        }
        return ret;
    }

}
