/*
 * Bridges an appearHead request to AppearHeadPlugin, supplying an appearHeadCallBack that the
 * plugin uses to report a response map or a failure message.
 */
package com.talvenix.mss.platform.plugin.Head;

import android.app.Activity;

import java.util.Map;

import org.apache.cordova.utils.ResponseCallback;
import org.json.JSONArray;

public class AppheadModule {

    public void appearHead(Activity activity, JSONArray args, final ResponseCallback callbackContext) {
        AppearHeadPlugin.appearHead(activity, args, new appearHeadCallBack() {
            @Override
            public void success(Map responseBody) {
            }

            @Override
            public void fail(String message) {

            }
        });
    }

    /**
     * Two-outcome callback: success carries a raw response map, fail a message string.
     */
    public interface appearHeadCallBack {
        void success(Map responseBody);
        void fail(String message);
    }
}
