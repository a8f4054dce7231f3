/*
 * Cordova plugin that connects JavaScript to the HHDoctor SDK. It logs each action, logs the user
 * in with a token, opens the SDK's message screen and optionally sends a location, or logs out.
 * Only login replies, and it does so asynchronously from HHLoginListener: code "1" with a message
 * through success, or code "0" with the SDK's error text through error.
 */
package com.talvenix.mss.platform.api_cordova;

import android.text.TextUtils;
import android.util.Log;

import com.hhmedic.android.sdk.HHDoctor;
import com.hhmedic.android.sdk.Location;
import com.hhmedic.android.sdk.listener.HHLoginListener;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HHDoctorPlugin extends CordovaPlugin {
    private static final String TAG = HHDoctorPlugin.class.getName();

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Log.d("视频医生","action:"+action);
        if (TextUtils.equals(action, "initHHDoctor")) {
            //初始化
            JSONObject json = args.getJSONObject(0);
            String userToken = json.getString("userToken");
            // execute returns before login completes, and the listener sends the reply later. A
            // JSONException while building either reply is only printed, which leaves the call
            // unanswered.
            HHDoctor.login(cordova.getActivity(), userToken, new HHLoginListener() {
                @Override
                public void onSuccess() {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("code", "1");
                        json.put("msg", "登录成功");
                        Log.d("视频医生","成功:"+json.toString());
                        callbackContext.success(json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    Log.d("视频医生","失败:"+error);
                    try {
                        JSONObject json = new JSONObject();
                        json.put("code", "0");
                        json.put("msg", error);
                        callbackContext.error(json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (TextUtils.equals(action, "toHome")) {
            //跳转首页
            HHDoctor.message(cordova.getActivity());
            // The message screen opens before the arguments are read, so a missing args[0] throws
            // JSONException after the screen is already shown.
            JSONObject json = args.getJSONObject(0);
            // The location is sent only when both coordinates are present, and a single coordinate
            // is ignored.
            if (json.has("longitude") && json.has("latitude")) {
                double lon = json.getDouble("longitude");
                double lat = json.getDouble("latitude");
                Location.sendLocation(cordova.getActivity(), lon, lat);
            }
        } else if (TextUtils.equals(action, "logout")) {
            //退出登录
            HHDoctor.logOut(cordova.getActivity());
        }
        // Returns true for every action, and toHome and logout send no reply.
        return true;
    }
}
