/*
 * Gathers device and stored login values and hands them to a DeviceModule.DeviceCallBack as a map.
 * Neither method reads its activity or args. getUUID pairs a pseudo-unique device id with a fixed
 * app type. getUserInfo reads saved account fields from shared preferences and then overwrites the
 * stored client id and token, so a later call no longer sees the earlier values.
 */
package com.talvenix.mss.platform.plugin.devices;

import android.app.Activity;

import com.talvenix.mss.activity.MainApplication;
import com.talvenix.mss.utils.SharePreferenceHelper;
import com.talvenix.mss.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class DevicePlugin {

    public static void getUUID(Activity activity, JSONArray args, final DeviceModule.DeviceCallBack callBack) {

        String uniquePsuedoID = Utils.getUniquePsuedoID();
        Map body = new HashMap();
        body.put("deviceId", uniquePsuedoID);
        // appType is a fixed string, while the device id is fetched from Utils on every call.
        body.put("appType", "11");
        callBack.success(body);

    }

    public static void getUserInfo(Activity activity, JSONArray args, final DeviceModule.DeviceCallBack callBack){
        String loginAccount = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"user_account");
        String loginClientId = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"login_clientId");
        String loginClientNo = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"client_num");
        String loginToken = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"token");

        String loginIsEject = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"is_eject");
        String loginAllData = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"login_all_data");

        // Cleared only after reading, so this call still returns the values read above; the client
        // id and token are effectively one-shot.
        SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(),"login_clientId","");
        SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(),"token","");

        Map body = new HashMap();
        body.put("account", loginAccount);
        body.put("clientId", loginClientId);
        body.put("clientNo", loginClientNo);
        body.put("token", loginToken);
        body.put("isEject", loginIsEject);
        // The key longinData carries the stored login_all_data string, and readers of this map
        // must use that key exactly.
        body.put("longinData", loginAllData);
        callBack.success(body);
    }

}
