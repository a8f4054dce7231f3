/*
 * Cordova plugin that points classPath at the device module, passes every action unchanged to
 * cordovaExecute, and returns true whatever the action is.
 */
package com.talvenix.mss.platform.api_cordova;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.utils.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class DeviceInfo extends CordovaPlugin {
    private static final String TAG = DeviceInfo.class.getName();

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        classPath = "com.talvenix.mss.platform.plugin.devices.DeviceModule";
        cordovaExecute(action, args, callbackContext);
        return true;
    }

}
