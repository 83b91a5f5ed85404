/*
 * Base for the service requests: the constructor adds the app, channel and device fields shared by
 * every call, and subclasses add their own fields after it. onStart then packs the whole map into
 * one encoded value. It also shows and closes a progress dialog around the request when enabled.
 * Because subclass constructors run after this one, their fields are included in the packed value.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.GalvolinString;
import com.galvolin.utils.VerifyUtil;

public class GalvolinRequest extends NetworkRequest {

    protected String paramKey = "";
    protected boolean progressDialogEnabled = true;
    protected String loadingString = GalvolinString.network_loading_loading;

    public GalvolinRequest() {
        super();
        addParam("app_id", GalvolinController.getInstance().getAppId());
        addParam("lang", GalvolinController.getInstance().getAppLanguage());
        addParam("channel_id", GalvolinController.getInstance()
                .getChannelId());
        addParam("udid", GalvolinController.getInstance().getSystemInfo().udid);
        addParam("imei", GalvolinController.getInstance().getSystemInfo().imei);
        // A null or empty tdid is sent as the literal text "null", so the field is always present.
        addParam("tdid", (GalvolinController.getInstance().getSystemInfo().tdid == null || GalvolinController.getInstance().getSystemInfo().tdid.equals(""))? "null" : GalvolinController.getInstance().getSystemInfo().tdid);
        addParam("app_version",
                GalvolinController.getInstance().getSystemInfo().app_version);
        addParam("app_versioncode",
                GalvolinController.getInstance().getSystemInfo().app_versioncode);
        addParam("sdk_version", "3.0.0");
        addParam("os_version",
                GalvolinController.getInstance().getSystemInfo().os_version);
        addParam("mobile_poerator",
                GalvolinController.getInstance().getSystemInfo().mobile_operator);
        addParam("os_lang", GalvolinController.getInstance().getSystemInfo().os_lang);
        addParam("os_name", GalvolinController.getInstance().getSystemInfo().os_name);
        addParam("connection_type",
                GalvolinController.getInstance().getSystemInfo().connection_type);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (progressDialogEnabled) {
            GalvolinController.getInstance().showProgressDialog(
                    loadingString);
        }
        // Every parameter added so far, plus a testing flag when enabled, is encoded into one
        // string. That string then becomes the only entry in the map, under paramKey.
        String encryptString = NetworkUtil.encodeParams(paramMap);
        paramMap.clear();
        paramMap.put(paramKey, encryptString);
    }

    /**
     * VerifyUtil returns null for valid input, so any non-null result means invalid.
     */
    protected boolean isValidAccount(String account) {
        return VerifyUtil.checkUsername(account) == null;
    }

    protected boolean isValidMobile(String mobile) {
        return VerifyUtil.checkMobile(mobile) == null;
    }

    @Override
    protected void onFinish() {
        super.onFinish();
        // Keep the flag unchanged while the request runs, so that a dialog shown in onStart is
        // also closed here.
        if (progressDialogEnabled) {
            GalvolinController.getInstance().closeProgressDialog();
        }
    }

    public void enableProgressDialog(boolean enabled) {
        this.progressDialogEnabled = enabled;
    }

    public String getLoadingString() {
        return loadingString;
    }

    public boolean isShowProgressDialog() {
        return progressDialogEnabled;
    }

    /**
     * Returns this for chaining. The text is used only if set before onStart, and only when the
     * dialog is enabled.
     */
    public NetworkRequest setLoadingString(
            String loadingString) {
        this.loadingString = loadingString;
        return this;
    }
}
