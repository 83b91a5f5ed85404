/*
 * Holds the endpoints and the shared encoding and error text used by the request classes.
 * encodeParams turns a parameter map into the single signed and encrypted string that
 * GalvolinRequest sends. getCommonErrorMessage maps server or local result codes to user-facing
 * text.
 */
package com.galvolin.network;

import android.util.Base64;

import com.galvolin.engine.controller.SdkConfig;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;
import com.galvolin.utils.EncryptUtil;
import com.galvolin.utils.GalvolinString;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtil {

    public static String getBaseUrl() {
    	return GalvolinController.debug ? "https://test." + SdkConfig.host : "https://server" + GalvolinController.getInstance().getAppId() + "-service." + SdkConfig.host;
    }

    public static String encodeParams(Map<String, String> params) {
        String encryptString = null;
        if (SdkConfig.serviceEnabled || GalvolinController.debug) {
            // This writes into the caller's map, so the flag becomes part of the signed data.
            params.put("testing", "1");
        }
        try {
            JSONObject obj = new JSONObject(params);
            // only the keys are logged, the values may hold tokens
            Debug.d("params : " + params.keySet());
            // The JSON text is URL-encoded first, and the signature covers that encoded text
            // followed by the app key, so sign and data must be built from the same string.
            String data2encrypt = URLEncoder.encode(obj.toString(), "UTF-8");
            String sign = EncryptUtil.encryptString(data2encrypt
                    + GalvolinController.getInstance().getAppKey());
            JSONObject final_data = new JSONObject();
            try {
                final_data.put("sign", sign);
                final_data.put("data", data2encrypt);
            } catch (JSONException e) {
                Debug.w(e);
            }

            // The sign-and-data JSON is encrypted by the native AES routine and Base64-encoded
            // with DEFAULT flags, which break the output into lines. If UTF-8 were unsupported,
            // the method would log and return null.
            encryptString = new String(Base64.encode(
                    EncryptUtil.nativeAES(final_data.toString()),
                    Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Debug.w(e);
        }
        return encryptString;
    }

    public static String getMessageUrl() {
        return "http://" + (GalvolinController.debug ? "dev.message." : "message.") + SdkConfig.host;
    }

    /**
     * Codes with a known text return it, and code 5 gives the unknown-error text alone. Any
     * unlisted code appends itself, so 404 gives the unknown-error text, " : " and 404. Request
     * classes pass -10 for replies they could not parse.
     */
    public static String getCommonErrorMessage(int code) {
        String msg = "";
        switch (code) {
            case 2:
                return GalvolinString.network_timed_out;
            case -1:
                return GalvolinString.network_not_available;
            case -5:
                return GalvolinString.network_parameter_error;
            case -6:
                return GalvolinString.network_invalid_app;
            case -10:
                return GalvolinString.network_error_handling;
            case -124:
                return GalvolinString.error_guest_pay_refused;
            case -122:
                return GalvolinString.network_validation_failure;
            case -107:
                return GalvolinString.network_phone_number_already_register;
            case 5:
                msg = GalvolinString.network_unknown_error;
                break;
            case -103:
                msg = GalvolinString.network_account_not_exist;
                break;
            case -210:
                msg = GalvolinString.network_information_already_exists;
                break;
            case -211:
                msg = GalvolinString.network_invalid_information_submitted;
                break;
            case -212:
                msg = GalvolinString.network_information_not_stored;
                break;
            case -213:
                msg = GalvolinString.network_anti_addiction_error;
                break;
            default:
                msg = GalvolinString.network_unknown_error + " : " + code;
                break;
        }
        return msg;
    }
}
