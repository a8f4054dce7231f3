/*
 * Adapts DevicePlugin results into the bridge's response format. Each method calls the matching
 * static DevicePlugin method with a DeviceCallBack. Both handlers wrap the outcome in a map with
 * code, data and msg and pass it to the ResponseCallback. Failures are also sent with the success
 * status, so callers tell the outcomes apart by code "1" or "0", not by the bean status.
 */
package com.talvenix.mss.platform.plugin.devices;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.utils.ResponseBaseBean;
import org.apache.cordova.utils.ResponseCallback;
import org.apache.cordova.utils.ResponseStatusEnum;
import org.json.JSONArray;

public class DeviceModule {

    public void getUUID(Activity activity, JSONArray args, final ResponseCallback callbackContext) {
        // DevicePlugin.getUUID calls success directly, so the response is sent before this method
        // returns.
        DevicePlugin.getUUID(activity, args, new DeviceCallBack() {
            @Override
            public void success(Map responseBody) {
                ResponseBaseBean successBean = ResponseBaseBean.getSuccessBean();
                successBean.initStatus(ResponseStatusEnum.RESPONSE_SUCCESS);
                Map params = new HashMap();
                params.put("code", "1");
                params.put("data", responseBody);
                params.put("msg", "获取成功");
                successBean.setResponseBody(params);
                callbackContext.resultCallback(successBean);
            }

            @Override
            public void fail(String message) {
                ResponseBaseBean successBean = ResponseBaseBean.getSuccessBean();
                // The fail path also sets RESPONSE_SUCCESS; the error rides in code "0" and msg,
                // with data an empty string instead of a map.
                successBean.initStatus(ResponseStatusEnum.RESPONSE_SUCCESS);
                Map params = new HashMap();
                params.put("code", "0");
                params.put("data", "");
                params.put("msg", message);
                successBean.setResponseBody(params);
                callbackContext.resultCallback(successBean);
            }
        });
    }

    public void getUserInfo(Activity activity, JSONArray args, final ResponseCallback callbackContext){
        // Same envelope as getUUID with a different msg. Here the status is set after the map is
        // filled, which changes nothing because the bean is only sent at the end.
        DevicePlugin.getUserInfo(activity, args, new DeviceCallBack() {
            @Override
            public void success(Map responseBody) {
                ResponseBaseBean successBean = ResponseBaseBean.getSuccessBean();
                Map params = new HashMap();
                params.put("code", "1");
                params.put("data", responseBody);
                params.put("msg", "请求成功");
                successBean.initStatus(ResponseStatusEnum.RESPONSE_SUCCESS);
                successBean.setResponseBody(params);
                callbackContext.resultCallback(successBean);
            }

            @Override
            public void fail(String message) {
                ResponseBaseBean successBean = ResponseBaseBean.getSuccessBean();
                Map params = new HashMap();
                params.put("code", "0");
                params.put("data", "");
                params.put("msg", message);
                successBean.initStatus(ResponseStatusEnum.RESPONSE_SUCCESS);
                successBean.setResponseBody(params);
                callbackContext.resultCallback(successBean);
            }
        });
    }

    /**
     * Callback that DevicePlugin uses to hand back either a response map or an error message.
     */
    public interface DeviceCallBack {

        void success(Map responseBody);

        void fail(String message);
    }
}
