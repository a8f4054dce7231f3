/*
 * Starts liveness recognition through LivenessPlugin, passing the callback's callbackId along so
 * the launched activity receives it as an Intent extra. This class answers the callback only on
 * the error path, through LivenessResult.
 */
package com.talvenix.mss.platform.plugin.liveness;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.utils.ResponseBaseBean;
import org.apache.cordova.utils.ResponseCallback;
import org.json.JSONArray;

public class LivenessModule {

    /**
     * Gives the plugin a way to report a failure, the missing permission, back to the module's
     * callback.
     */
    public interface LivenessResult{
        void error(String msg);
    }

    /**
     * callbackId : string - 回调Id，作为Intent附加数据传给活体识别页面
     */
    public void livenessRecognition(final Activity activity, JSONArray args, final ResponseCallback callback) {
        LivenessPlugin.livenessRecognition(activity, args, callback.callbackId, new LivenessResult() {
            @Override
            public void error(String msg) {
                ResponseBaseBean baseBean = ResponseBaseBean.getSuccessBean();
                // The failure is carried only inside the body map (code "1", empty data, the
                // message). The bean status itself stays at success.
                Map data = new HashMap();
                data.put("code", "1");
                data.put("data", "");
                data.put("msg", msg);
                baseBean.setResponseBody(data);
                callback.resultCallback(baseBean);
            }
        });
    }
}
