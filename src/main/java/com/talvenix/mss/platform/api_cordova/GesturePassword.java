/*
 * Cordova plugin that passes gesture-password actions to the gesture module through
 * cordovaExecute, then registers itself for activity results. It replies only when a set or change
 * screen (request code 501 or 502) finishes with RESULT_OK and a non-empty gesture_flag. The reply
 * carries the flag, account, clientId and password read from shared preferences. It goes to the
 * JavaScript call whose callbackId came back in the result intent.
 */
package com.talvenix.mss.platform.api_cordova;

import android.app.Activity;
import android.content.Intent;

import com.talvenix.mss.activity.MainApplication;
import com.talvenix.mss.utils.SharePreferenceHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.utils.CordovaPlugin;
import org.apache.cordova.utils.ResponseBaseBean;
import org.apache.cordova.utils.ResponseStatusEnum;
import org.apache.cordova.utils.StringHelper;
import org.json.JSONArray;
import org.json.JSONException;

public class GesturePassword extends CordovaPlugin {
    private static final String TAG = GesturePassword.class.getName();
    /**
     * This field is static, so each execute call replaces the context stored by the previous call,
     * across all instances.
     */
    public static  CallbackContext callbackContext;
    public static final int SET_GESTURE_PASSWORD = 501;
    public static final int CHANGE_GESTURE_PASSWORD = 502;


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {

        this.callbackContext = callbackContext;
        classPath = "com.talvenix.mss.platform.plugin.gesture.GestureModule";//设置插件接口类
        cordovaExecute(action, args, callbackContext);//跳转接口类执行方法
        // Makes this plugin the receiver of the next onActivityResult.
        cordova.setActivityResultCallback(this);//当前类，接收onActivityResult()回调
        return true;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent data) {
        String hasGestureFlag;
        // Only RESULT_OK with a non-empty gesture_flag falls through to the code below. Any other
        // result code, or an empty flag, ends without a reply.
        switch (resultCode) {
            case Activity.RESULT_OK:
                //读取手势标识
                hasGestureFlag=SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"gesture_flag");
                if(StringHelper.isEmpty(hasGestureFlag)){//若判断标识没有或为“”,则直接退出
                    return ;
                }else{//若判断标识有值，则处理返回结果
                    break;
                }
            default:
                return;
        }
        //根据intent（data） 获取回调标示
        String callbackId = data.getStringExtra("callbackId");
        //没有回调标示则不处理
        if(StringHelper.isEmpty(callbackId)){
            return;
        }else{
            //判断是否是设置或修改手势密码
            if(requestCode == SET_GESTURE_PASSWORD || requestCode == CHANGE_GESTURE_PASSWORD){
                //取出本地缓存的账号、clientId和密码
                String gestureAccount=SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"gesture_account");
                String clientId=SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"gesture_clientId");
                // The password is stored under the account name itself as the preference key.
                String password= SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),gestureAccount);
                ResponseBaseBean rbb= ResponseBaseBean.getSuccessBean();
                Map<Object,Object> map=new HashMap<>();
                map.put("account", gestureAccount);
                map.put("clientId", clientId);
                map.put("hasGesFlag", hasGestureFlag);
                map.put("password", password);
                Map<String,Object> msgMap=new HashMap<>();
                msgMap.put("code","1");
                msgMap.put("data",map);
                msgMap.put("msg","请求成功");
                rbb.setResponseBody(msgMap);
                rbb.initStatus(ResponseStatusEnum.RESPONSE_SUCCESS);
                // The reply goes to the call identified by callbackId, not to the static
                // callbackContext.
                responseCordova(callbackId,rbb);
            }
        }
    }


}
