package org.apache.cordova.utils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Answers one page call with a module's ResponseBaseBean: success for RESPONSE_SUCCESS, error
 * otherwise. A Map body goes as a JSON object, a String body as text, and no body as the status's
 * code and message.
 */
public class ResponseCallback {
    public String callbackId;
    private final CallbackContext callbackContext;

    public ResponseCallback(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        this.callbackId = callbackContext.getCallbackId();
    }

    public void resultCallback(ResponseBaseBean bean) {
        PluginResult.Status status = bean.getStatus() == ResponseStatusEnum.RESPONSE_SUCCESS
                ? PluginResult.Status.OK : PluginResult.Status.ERROR;
        Object body = bean.getResponseBody();
        PluginResult result;
        if (body instanceof Map) {
            result = new PluginResult(status, new JSONObject((Map) body));
        } else if (body != null) {
            result = new PluginResult(status, body.toString());
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("code", bean.getStatus().code);
                json.put("msg", bean.getStatus().msg);
            } catch (JSONException e) {
            }
            result = new PluginResult(status, json);
        }
        callbackContext.sendPluginResult(result);
    }
}
