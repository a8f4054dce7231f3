/*
 * Cordova plugin with two actions: changeStatusBarBackgroundColor recolours the status bar on the
 * UI thread, and getStatusBarHeight replies with the height in a JSON string. The colour change
 * goes through MainActivity.setStateBarColor when the host activity is a MainActivity, and
 * otherwise through StatusBarUtil with a parsed colour. Both paths receive true for the icon flag
 * only when statusIconeColor is "0".
 */
package com.talvenix.mss.platform.api_cordova;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.talvenix.mss.activity.MainActivity;
import com.google.gson.Gson;
import com.talvenix.mss.utils.StatusBarUtil;
import com.talvenix.mss.utils.SystemUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppStyleConfig extends CordovaPlugin {
    private static final String TAG = AppStyleConfig.class.getName();

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "execute: " + new Gson().toJson(args));

        if (TextUtils.equals(action, "changeStatusBarBackgroundColor")) {
            // Expects args[0] to be an object with both string keys; a missing key throws
            // JSONException out of execute before any UI work is scheduled.
            JSONObject jsonObject = args.getJSONObject(0);
            final String statusBarBackgroundColor = jsonObject.getString("statusBarBackgroundColor");
            final String statusIconeColor = jsonObject.getString("statusIconeColor");


            final Activity activity = cordova.getActivity();
            // Status bar changes run on the UI thread, so the callback is sent from inside the
            // runnable only after the change has been applied.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).setStateBarColor(statusBarBackgroundColor, statusIconeColor.equals("0"));
                        } else {
                            // parseColor accepts forms such as "#FF0000" or "#80FF0000" and throws
                            // IllegalArgumentException on others, which the page gets as an error.
                            StatusBarUtil.setStatusBarMode(cordova.getActivity(), statusIconeColor.equals("0"), Color.parseColor(statusBarBackgroundColor));
                        }
                        callbackContext.success();
                    } catch (IllegalArgumentException e) {
                        callbackContext.error(e.getMessage());
                    }
                }
            });
        } else if (TextUtils.equals(action, "getStatusBarHeight")) {
            Log.d(TAG, "execute: getStatusBarHeight");
            int statuheight = SystemUtil.getStatusBarHeightNew(cordova.getActivity());
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("code", "1");
            jsonObj.put("msg", "成功");
            jsonObj.put("height", statuheight);
            callbackContext.success(jsonObj.toString());
        }
        return true;
    }
}
