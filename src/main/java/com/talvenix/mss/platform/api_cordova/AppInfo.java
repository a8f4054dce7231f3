/*
 * Cordova plugin that answers the getAppVersion action with a JSON string holding code "1" and a
 * data object with the app's build and external version, both read through Utils from the Cordova
 * context.
 */
package com.talvenix.mss.platform.api_cordova;

import android.text.TextUtils;

import com.talvenix.mss.utils.Utils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo extends CordovaPlugin {
    private static final String TAG = AppInfo.class.getName();

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, "getAppVersion")) {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("code", "1");
            try {
                JSONObject info = new JSONObject();
                info.put("buildVersion", Utils.getLocalVersionCode(cordova.getContext()));
                info.put("externalVersion", Utils.getLocalVersionName(cordova.getContext()));


                jsonObj.put("data", info);
                callbackContext.success(jsonObj.toString());
            } catch (Exception e) {
            }
        }
        // Returns true for every action name, including unrecognised ones, which get no callback.
        return true;
    }
}
