/*
 * Static entry point that receives a calling activity, JSON arguments and an AppheadModule result
 * callback.
 */
package com.talvenix.mss.platform.plugin.Head;

import android.app.Activity;

import org.json.JSONArray;

public class AppearHeadPlugin {

    private static final String TAG = AppearHeadPlugin.class.getName();

    public static void appearHead(Activity activity, JSONArray args, final AppheadModule.appearHeadCallBack callBack){
    }

}
