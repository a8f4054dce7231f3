/*
 * Fingerprint and gesture-password operations, each ending by passing one ResponseBaseBean to the
 * given ResponseCallback. The fingerprint methods wrap FingerprintPlugin, copy its asynchronous
 * status into the bean and ignore the accompanying string. The gesture methods take the user name
 * as args[0] and look up or clear the saved pattern through GestureUtil. They start from a success
 * bean and downgrade it on failure.
 */
package com.talvenix.mss.platform.api_cordova;

import android.app.Activity;

import com.talvenix.mss.platform.plugin.fingerprint.FingerprintPlugin;
import com.talvenix.mss.platform.plugin.fingerprint.FringerPrintResult;
import com.talvenix.mss.platform.plugin.gesture.GestureUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.utils.ResponseBaseBean;
import org.apache.cordova.utils.ResponseCallback;
import org.apache.cordova.utils.ResponseStatusEnum;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 处理指纹密码
 */
public class FingerprintUtilsModule {
    public void isFingerprint(Activity aty, JSONArray params,final  ResponseCallback  callbackContext){
        // The reply is sent from FingerprintPlugin's result callback, so it can arrive after this
        // method has returned.
        FingerprintPlugin.isFingerprint(aty, new FringerPrintResult() {
            @Override
            public void fringerResult(ResponseStatusEnum statusEnum, String s) {
                final ResponseBaseBean bb=new ResponseBaseBean();
                bb.initStatus(statusEnum);
                callbackContext.resultCallback(bb);
            }
        });
    }

    public void checkFingerprintPwd(CordovaActivity aty, JSONArray args,final  ResponseCallback callbackContext){
        FingerprintPlugin.checkFingerprintPwd(aty, new FringerPrintResult() {
            @Override
            public void fringerResult(ResponseStatusEnum responseStatusEnum, String s) {
                final ResponseBaseBean bb=new ResponseBaseBean();
                bb.initStatus(responseStatusEnum);
                callbackContext.resultCallback(bb);
            }
        });
    }

    public void setGesturePattern(Activity aty, JSONArray args,ResponseCallback callbackContext){
        // The bean is sent as success in every case.
        ResponseBaseBean rbb=ResponseBaseBean.getSuccessBean();
        try {
            String clientId=args.getString(0);//用户名（必传）
        } catch (JSONException e) {

        }
        callbackContext.resultCallback(rbb);
    }
    public  void validateGesturePattern(Activity aty, JSONArray args,ResponseCallback callbackContext){
        ResponseBaseBean rbb=ResponseBaseBean.getSuccessBean();
        // A missing user name leaves clientId empty, and the lookup goes ahead with that empty
        // value.
        String clientId="";
        try {
            clientId=args.getString(0);//用户名
        } catch (JSONException e) {

        }
        String gesturePwd= GestureUtil.getPwd(clientId);//获取保存的手势密码
        // The drawn pattern (args[1], in the saved form) must match the saved one.
        if ("".equals(gesturePwd) || !gesturePwd.equals(args.optString(1))) {
            // Fails when no pattern is saved or when args[1] differs from it. optString yields an
            // empty string when args[1] is absent, which never matches a saved non-empty pattern.
            rbb.initStatus(ResponseStatusEnum.RESPONSE_FAIL);
        }
        callbackContext.resultCallback(rbb);
    }

    public  void cleanGesturePattern(Activity aty, JSONArray args,ResponseCallback callbackContext){
        ResponseBaseBean rbb=ResponseBaseBean.getSuccessBean();
        String clientId="";
        try {
            clientId=args.getString(0);
        } catch (JSONException e) {
            // Without a user name nothing is cleared and the reply is RESPONSE_LACKPARAMS. The
            // return stops the success reply below from also being sent.
            rbb.initStatus(ResponseStatusEnum.RESPONSE_LACKPARAMS);
            callbackContext.resultCallback(rbb);
            return;
        }
        GestureUtil.cleanPwd(clientId);
        callbackContext.resultCallback(rbb);
    }
    public  void hasGesturePattern(Activity aty, JSONArray args,ResponseCallback callbackContext){
        ResponseBaseBean rbb=ResponseBaseBean.getSuccessBean();
        String clientId="";
        try {
            clientId=args.getString(0);//用户名
        } catch (JSONException e) {

        }
        Map<String,String> map=new HashMap<>();
        String gesturePwd= GestureUtil.getPwd(clientId);//获取保存的手势密码
        // An empty saved value counts as no pattern, and the body is a map with hasPatternPwd set
        // to "0" or "1".
        if("".equals(gesturePwd)){
            map.put("hasPatternPwd", "0");
        }else{
            map.put("hasPatternPwd", "1");
        }
        rbb.setResponseBody(map);
        callbackContext.resultCallback(rbb);
    }
}
