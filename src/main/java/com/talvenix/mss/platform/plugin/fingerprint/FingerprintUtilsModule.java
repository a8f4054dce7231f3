/*
 * Bridges web-layer requests to FingerprintPlugin and GestureUtil, wrapping each outcome in a
 * ResponseBaseBean passed to the ResponseCallback. For the fingerprint set, cancel and info calls,
 * the bean status stays RESPONSE_SUCCESS, and the map body carries the real outcome in "code": "1"
 * success, "0" failure or cancellation, "2" device cannot use fingerprints. The support and
 * verification calls instead put the plugin status directly into the bean. The gesture methods
 * look up the pattern stored for the account named in args[0].
 */
package com.talvenix.mss.platform.plugin.fingerprint;

import android.app.Activity;
import android.content.Intent;

import com.talvenix.mss.activity.MainApplication;
import com.talvenix.mss.platform.plugin.gesture.GestureUtil;
import com.talvenix.mss.utils.SharePreferenceHelper;
import com.talvenix.mss.volleyUtils.VolleyAsyncHttpCallBack;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.utils.ResponseBaseBean;
import org.apache.cordova.utils.ResponseCallback;
import org.apache.cordova.utils.ResponseStatusEnum;
import org.json.JSONArray;
import org.json.JSONException;

public class FingerprintUtilsModule implements VolleyAsyncHttpCallBack {
    /**
     * 设置指纹
     */
    public static void setFingerprint(Activity cordovaActivity, JSONArray args,final ResponseCallback callbackContext){
        FingerprintPlugin.setFingerprint(cordovaActivity, args, new FringerPrintResult() {
            @Override
            public void fringerResult(ResponseStatusEnum rse, String msg) {
                // The bean status is success even for this error reply, so callers must read
                // "code" rather than the status.
                ResponseBaseBean rbb = ResponseBaseBean.getSuccessBean();
                rbb.initStatus(ResponseStatusEnum.RESPONSE_SUCCESS);
                Map responseMap = new HashMap();
                responseMap.put("code", "0");//错误
                responseMap.put("data", "");
                responseMap.put("msg", msg);
                rbb.setResponseBody(responseMap);
                callbackContext.resultCallback(rbb);
            }

            @Override
            public void fingerSuccess(ResponseStatusEnum rse,Map resultData) {
                Map responseMap = new HashMap();
                responseMap.put("code", "1");//正确
                responseMap.put("data", resultData);
                responseMap.put("msg", "请求成功");
                ResponseBaseBean rbb =  ResponseBaseBean.getSuccessBean();
                rbb.initStatus(ResponseStatusEnum.RESPONSE_SUCCESS);
                rbb.setResponseBody(responseMap);
                callbackContext.resultCallback(rbb);
            }
            @Override
            public void fingerDefeated(ResponseStatusEnum rse, String msg){
                ResponseBaseBean rbb =  ResponseBaseBean.getSuccessBean();
                rbb.initStatus(ResponseStatusEnum.RESPONSE_SUCCESS);
                Map responseMap = new HashMap();
                responseMap.put("code", "0");//取消设置
                responseMap.put("data", "");
                responseMap.put("msg", msg);
                rbb.setResponseBody(responseMap);
                callbackContext.resultCallback(rbb);
            }
            @Override
            public void fingerNo(ResponseStatusEnum rse, String msg){
                ResponseBaseBean rbb =  ResponseBaseBean.getSuccessBean();
                rbb.initStatus(ResponseStatusEnum.RESPONSE_SUCCESS);
                Map responseMap = new HashMap();
                responseMap.put("code", "2");// 设置指纹，表明不能设置指纹  系统:不支持指纹识别 或者 没有锁屏密码
                responseMap.put("data", "");
                responseMap.put("msg", msg);
                rbb.setResponseBody(responseMap);
                callbackContext.resultCallback(rbb);
            }
        });
    }

    @Override
    public void onFail(String errorCode, String errorMsg) {

    }

    @Override
    public void onSuccess(String httpSuccessCode, String httpSuccessMsg) {

    }

    /**
     * 解除指纹
     */
    public static void cancelFingerprint(final Activity cordovaActivity, JSONArray args,final ResponseCallback callbackContext){
        FingerprintPlugin.cancelFingerprint(cordovaActivity, args, new FringerPrintResult() {
            @Override
            public void fingerSuccess(ResponseStatusEnum rse,Map resultData) {
                SharePreferenceHelper.saveString(cordovaActivity,"fingerprint_flag","0");
                ResponseBaseBean rbb = ResponseBaseBean.getSuccessBean();
                rbb.initStatus(ResponseStatusEnum.RESPONSE_SUCCESS);
                Map responseMap = new HashMap();
                responseMap.put("code", "1");//正确
                responseMap.put("data", resultData);
                responseMap.put("msg", "请求成功");

                rbb.setResponseBody(responseMap);
                callbackContext.resultCallback(rbb);
            }

            @Override
            public void fringerResult(ResponseStatusEnum rse, String msg) {
                ResponseBaseBean rbb = ResponseBaseBean.getSuccessBean();
                SharePreferenceHelper.saveString(cordovaActivity,"fingerprint_flag","0");
                rbb.initStatus(ResponseStatusEnum.RESPONSE_SUCCESS);
                Map responseMap = new HashMap();
                responseMap.put("code", "0");
                responseMap.put("data", "");
                responseMap.put("msg", msg);
                rbb.setResponseBody(responseMap);
                callbackContext.resultCallback(rbb);
            }
        });
    }

    /**
     * 查询指纹
     */
    public static void getFingerInfo(Activity cordovaActivity, JSONArray args,final ResponseCallback callbackContext){
        // Reads through the application context, so it does not depend on the calling activity.
        // The reply bundles the fingerprint binding with the stored gesture_password, always under
        // code "1", even when nothing is bound.
        String fingerPrintFlag =  SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"fingerprint_flag");
        String fingerPrintAccount =  SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"fingerprint_account");
        String fingerPrintClientId =  SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"fingerprint_clientId");
        String password =  SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"gesture_password");
        Map resultData = new HashMap<>();
        resultData.put("account", fingerPrintAccount);
        resultData.put("clientId", fingerPrintClientId);
        resultData.put("hadFingerFlag", fingerPrintFlag);
        resultData.put("password", password);
        Map responseMap = new HashMap();
        responseMap.put("code", "1");//正确
        responseMap.put("data", resultData);
        responseMap.put("msg", "请求成功");
        ResponseBaseBean rbb =  ResponseBaseBean.getSuccessBean();
        rbb.initStatus(ResponseStatusEnum.RESPONSE_SUCCESS);
        rbb.setResponseBody(responseMap);
        callbackContext.resultCallback(rbb);
    }

    /**
     * 是否设置指纹,判断系统是否支持指纹并且是否设置锁屏密码
     */
    public static void isFingerprint(Activity cordovaActivity, JSONArray args,final ResponseCallback callbackContext){
        // Exactly one reply is sent. A false result already invoked the callback with the specific
        // status, such as NOTSURPORTFRINGERPRINT. A true result skips the callback, so the generic
        // success bean is sent here.
        boolean supported = FingerprintPlugin.isFingerprintSupport(cordovaActivity, new FringerPrintResult() {
            @Override
            public void fringerResult(ResponseStatusEnum rse, String msg) {
                ResponseBaseBean rbb = new ResponseBaseBean();
                rbb.initStatus(rse);
                callbackContext.resultCallback(rbb);
            }
        });
        if (supported) {
            callbackContext.resultCallback(ResponseBaseBean.getSuccessBean());
        }
    }

    /**
     * 验证指纹支持,验证是否是本人指纹  不允许自己设置返回
     */
    public static void checkFingerprintPwd(CordovaActivity cordovaActivity, JSONArray args,final ResponseCallback callbackContext){
        // Opens the fingerprint dialog via checkFingerprintSupport, not
        // FingerprintPlugin.checkFingerprintPwd. The dialog's status (SUCCESS or FAIL) becomes the
        // bean status, with no body.
        FingerprintPlugin.checkFingerprintSupport(cordovaActivity, new FringerPrintResult() {
            @Override
            public void fringerResult(ResponseStatusEnum rse, String msg) {
                ResponseBaseBean rbb = new ResponseBaseBean();
                rbb.initStatus(rse);
                callbackContext.resultCallback(rbb);
            }
        });
    }
    /**
     * 设置手势密码
     */
    public void setGesturePattern(Activity cordovaActivity, JSONArray args,ResponseCallback callbackContext){
        // Replies success without passing the account or a pattern to GestureUtil.
        ResponseBaseBean rbb =  ResponseBaseBean.getSuccessBean();
        String account = "";
        try {
            account = args.getString(0);
        } catch (JSONException e) {
        }
        callbackContext.resultCallback(rbb);
    }
    /**
     * 验证手势密码
     */
    public void validateGesturePattern(Activity cordovaActivity, JSONArray args,ResponseCallback callbackContext){
        ResponseBaseBean rbb = ResponseBaseBean.getSuccessBean();
        String account = "";
        try {
            // A missing args[0] leaves account as "", so the lookup runs for the empty account
            // name.
            account = args.getString(0);
        } catch (JSONException e) {
        }
        String gesturePwd = GestureUtil.getPwd(account);
        // The drawn pattern (args[1], in the saved form) must match the one saved for the account.
        if ("".equals(gesturePwd) || !gesturePwd.equals(args.optString(1))) {
            rbb.initStatus(ResponseStatusEnum.RESPONSE_FAIL);
        }
        callbackContext.resultCallback(rbb);
    }
    /**
     * 清除手势密码
     */
    public void cleanGesturePattern(Activity cordovaActivity, JSONArray args,ResponseCallback callbackContext){
        ResponseBaseBean rbb = ResponseBaseBean.getSuccessBean();
        String account = "";
        try {
            account = args.getString(0);
        } catch (JSONException e) {
        }
        // Always replies success, whatever cleanPwd does for the account.
        GestureUtil.cleanPwd(account);
        callbackContext.resultCallback(rbb);
    }

    /**
     * 是否有手势密码
     */
    public void hasGesturePattern(Activity cordovaActivity, JSONArray args,ResponseCallback callbackContext){
        ResponseBaseBean rbb = ResponseBaseBean.getSuccessBean();
        String account = "";
        try {
            account = args.getString(0);
        } catch (JSONException e) {
        }
        String hasPwd = "0";
        Map responseMap = new HashMap();
        // Any non-empty stored pattern counts as present, giving hasPatternPwd "1"; otherwise "0".
        // The status is success either way.
        if ("".equals(GestureUtil.getPwd(account))) {
            hasPwd = "0";//没有手势密码
            responseMap.put("hasPatternPwd", hasPwd);
        }else {
            hasPwd = "1";//有手势密码
            responseMap.put("hasPatternPwd", hasPwd);
        }
        rbb.setResponseBody(responseMap);
        callbackContext.resultCallback(rbb);
    }
    /**
     * 指纹登录
     */
    public static void fingerLogin(Activity cordovaActivity, JSONArray args,ResponseCallback callbackContext){

        // Only opens ActivityFingerprint; callbackContext is not invoked here.
        Intent intent = new Intent(cordovaActivity, ActivityFingerprint.class);
        cordovaActivity.startActivity(intent);
    }

    public static void getFingerInfo2(Activity cordovaActivity, JSONArray args,final ResponseCallback callbackContext){
        // Same reply as getFingerInfo: fingerprint binding plus gesture_password, read through the
        // application context.
        String fingerPrintFlag =  SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"fingerprint_flag");
        String fingerPrintAccount =  SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"fingerprint_account");
        String fingerPrintClientId =  SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"fingerprint_clientId");
        String password =  SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"gesture_password");
        Map resultData = new HashMap<>();
        resultData.put("account", fingerPrintAccount);
        resultData.put("clientId", fingerPrintClientId);
        resultData.put("hadFingerFlag", fingerPrintFlag);
        resultData.put("password", password);
        Map responseMap = new HashMap();
        responseMap.put("code", "1");//正确
        responseMap.put("data", resultData);
        responseMap.put("msg", "请求成功");
        ResponseBaseBean rbb =  ResponseBaseBean.getSuccessBean();
        rbb.initStatus(ResponseStatusEnum.RESPONSE_SUCCESS);
        rbb.setResponseBody(responseMap);
        callbackContext.resultCallback(rbb);
    }
}
