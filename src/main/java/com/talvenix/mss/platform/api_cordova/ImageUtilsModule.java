/*
 * Cordova plugin that stores the screen width and height in pixels in the static fields of
 * ImageUtils, then passes every action to cordovaExecute with classPath set to the image
 * middleware.
 */
package com.talvenix.mss.platform.api_cordova;

import android.util.DisplayMetrics;

import com.talvenix.mss.utils.ImageUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.utils.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ImageUtilsModule extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        classPath="com.talvenix.mss.platform.plugin.imageoperate.ImageUtilsMiddleware";
        // The size is read again on every call rather than cached, so ImageUtils gets the current
        // metrics before each delegated action.
        DisplayMetrics dm = cordova.getActivity().getResources().getDisplayMetrics();
        ImageUtils.screenWidth = dm.widthPixels;
        ImageUtils.screenHeight = dm.heightPixels;
        cordovaExecute(action,args,callbackContext);
        return true;
    }
}
