/*
 * Cordova plugin that reports and clears the app's cache for JavaScript. getCacheInfo returns
 * Utils.getTotalCacheSize as data, and clearCache replies with code "1" and a success message.
 */
package com.talvenix.mss.platform.api_cordova;

import android.text.TextUtils;

import com.talvenix.mss.utils.Utils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除缓存
 */
public class CacheUtil extends CordovaPlugin {
    private static final String TAG = CacheUtil.class.getName();

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException{
        if (TextUtils.equals(action, "getCacheInfo")) {
            //获取缓存
            JSONObject json = new JSONObject();
            json.put("code", "1");
            // Only the size lookup is guarded, so a failure there reaches JavaScript as error text
            // instead of escaping execute.
            try {
                json.put("data", Utils.getTotalCacheSize(this.cordova.getContext()));
                callbackContext.success(json.toString());
            } catch (Exception e) {
                callbackContext.error(e.toString());
            }
        } else if (TextUtils.equals(action, "clearCache")) {
            //清除缓存
            Utils.clearAllCache(this.cordova.getContext());
            JSONObject json = new JSONObject();
            json.put("code", "1");
            json.put("msg", "清除成功！");
            callbackContext.success(json.toString());
        }
        // Returns true for any action, and unknown names get no callback.
        return true;
    }

}
