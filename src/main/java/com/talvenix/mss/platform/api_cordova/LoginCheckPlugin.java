/*
 * Backs the app's quick-login flow through five Cordova actions that share one set of stored
 * preferences. saveUserInfoData writes the client id, head image URL and mobile number. The other
 * actions read that client id, together with the fingerprint and gesture flags, to decide whether
 * a user exists and which check to run. The action names are tested one after another rather than
 * with else-if, and execute returns true for any action. When a check starts the fingerprint or
 * gesture screen, no reply is sent here; the callback is kept in the static context field.
 */
package com.talvenix.mss.platform.api_cordova;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.talvenix.mss.activity.MainApplication;
import com.google.gson.Gson;
import com.talvenix.mss.platform.plugin.fingerprint.ActivityFingerprint;
import com.talvenix.mss.platform.plugin.gesture.ActivityGestureLogin;
import com.talvenix.mss.utils.SharePreferenceHelper;
import com.talvenix.mss.utils.StringUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快捷登录
 */
public class LoginCheckPlugin extends CordovaPlugin {

    /**
     * Request codes passed with startActivityForResult when the auto-login check opens the gesture
     * or fingerprint screen.
     */
    public static int GESTURE_LOGIN=5001;
    public static int FINGER_LOGIN=5002;
    /**
     * Static, and overwritten by every execute call, so it always refers to the most recent
     * Cordova callback, whichever action it came from.
     */
    public static CallbackContext context;

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Log.d("快捷登录","action:"+action);
        Log.d("快捷登录","json:"+new Gson().toJson(args));
        context=callbackContext;
        //校验是否该设备存在用户信息
        if(TextUtils.equals(action,"loginCheckCustom")){
            // An empty stored client id means no user has been saved on this device yet, so the
            // check is skipped and haveUser "0" is returned.
            if(StringUtils.isEmpty(SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"new_clientId"))){
                //设备不存在用户直接返回
                JSONObject result=new JSONObject();
                JSONObject data=new JSONObject();
                data.put("haveUser","0");
                result.put("code","0");
                result.put("data",data);
                result.put("msg","校验通过");
                // This action replies with the JSON as a string, while the others pass the
                // JSONObject itself, so the page receives text here and an object elsewhere.
                callbackContext.success(result.toString());
            }else{
                //存在用户后进行自定义校验
                JSONObject jsonData=args.getJSONObject(0);
                String type=jsonData.getString("type");
                // Only "1" selects fingerprint; any other type value opens the gesture screen.
                if(TextUtils.equals(type,"1")){
                    //指纹校验
                    Intent intent = new Intent(cordova.getActivity(), ActivityFingerprint.class);
                    // Started without a request code, so this activity's result does not come back
                    // to the plugin.
                    cordova.getActivity().startActivity(intent);
                }else{
                    //手势校验
                    Intent intent = new Intent(cordova.getActivity(), ActivityGestureLogin.class);
                    cordova.getActivity().startActivity(intent);
                }
            }

        }
        //校验是否该设备存在用户信息
        if(TextUtils.equals(action,"loginCheckAuto")){
            if(StringUtils.isEmpty(SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"new_clientId"))){
                //设备不存在用户直接返回
                JSONObject result=new JSONObject();
                JSONObject data=new JSONObject();
                data.put("haveUser","0");
                result.put("code","0");
                result.put("data",data);
                result.put("msg","校验通过");
                callbackContext.success(result);
            }else{
                //优先取指纹密码，没有指纹再取手势密码，如无设置则提示用户去设置
                String fingerFlag=SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"fingerprint_flag");
                String gesFlag=SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"gesture_flag");
                // Fingerprint wins when both flags are set. For example, fingerprint_flag "1" with
                // gesture_flag "1" opens the fingerprint screen, and the gesture branch is only
                // reached when fingerprint_flag is not "1".
                if(TextUtils.equals(fingerFlag,"1")){
                    //进入指纹密码自动登录
                    Intent intent = new Intent(cordova.getActivity(), ActivityFingerprint.class);
                    cordova.getActivity().startActivityForResult(intent,FINGER_LOGIN);
                }else if(TextUtils.equals(gesFlag,"1")){
                    //进入手势密码自动登录
                    Intent intent = new Intent(cordova.getActivity(), ActivityGestureLogin.class);
                    cordova.getActivity().startActivityForResult(intent,GESTURE_LOGIN);
                }else{
                    //当前设备无密码验证方式，直接返回
                    JSONObject result=new JSONObject();
                    JSONObject data=new JSONObject();
                    // A user exists but neither flag is set, so the reply pairs haveUser "1" with
                    // code "0" and tells the page that no device check is bound.
                    data.put("haveUser","1");
                    result.put("code","0");
                    result.put("data",data);
                    result.put("msg","您未绑定设备");
                    callbackContext.success(result);
                }
            }

        }
        //获取当前校验状态
        if(TextUtils.equals(action,"getLoginCheckState")){
            JSONObject jsonObject=args.getJSONObject(0);
            //判断传来的clientId是否和存储的相同
            String id=SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"new_clientId");
            String idCheck=jsonObject.getString("clientId");
            //id与本地记录的客户不匹配
            if(!TextUtils.equals(id,idCheck)){
                JSONObject result=new JSONObject();
                JSONObject data=new JSONObject();
                data.put("gesture","");
                data.put("finger","");
                data.put("face","");
                result.put("code","1");
                result.put("data",data);
                result.put("msg","clientId与本地记录\u2f64户不\u2f00致");
                callbackContext.success(result);
            }else{
                String fingerFlag=SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"fingerprint_flag");
                String gesFlag=SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"gesture_flag");
                JSONObject result=new JSONObject();
                JSONObject data=new JSONObject();
                //存在手势校验方式
                if(TextUtils.equals(gesFlag,"1")){
                    data.put("gesture","1");
                }else{
                    data.put("gesture","0");
                }
                //存在指纹校验方式
                if(TextUtils.equals(fingerFlag,"1")){
                    data.put("finger","1");
                }else{
                    data.put("finger","0");
                }
                // Face login is always reported as "0"; no stored flag is checked for it.
                data.put("face","0");
                result.put("code","1");
                result.put("data",data);
                result.put("msg","成功");
                callbackContext.success(result);
            }
        }
        //存储用户信息到本地
        if(TextUtils.equals(action,"saveUserInfoData")){
            JSONObject jsonObject=args.getJSONObject(0);
            // All three getString calls run before any save, so a missing key throws before the
            // stored values are touched and a partial update cannot happen.
            String clientId=jsonObject.getString("clientId");
            String headImageUrl=jsonObject.getString("headImageUrl");
            String mobile=jsonObject.getString("mobile");
            Log.e("id",clientId);
            Log.e("headImageUrl",headImageUrl);
            Log.e("mobile",mobile);
            SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(),"new_clientId",clientId);
            SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(),"new_headImageUrl",headImageUrl);
            SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(),"new_mobile",mobile);
            JSONObject result=new JSONObject();
            JSONObject data=new JSONObject();
            data.put("haveUser","1");
            result.put("code","1");
            result.put("data",data);
            result.put("msg","保存成功");
            callbackContext.success(result);
        }

        //获取用户信息
        if(TextUtils.equals(action,"getUserInfoData")){
            String id=SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"new_clientId");
            String headImageUrl=SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"new_headImageUrl");
            String mobile=SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"new_mobile");

            JSONObject result=new JSONObject();
            JSONObject data=new JSONObject();
            // haveUser is added only when an id is stored, so with no user the key is left out
            // rather than set to "0".
            if(!StringUtils.isEmpty(id)){
                data.put("haveUser","1");
            }
            data.put("clientId",id);
            data.put("headImageUrl",headImageUrl);
            data.put("mobile",mobile);
            result.put("code","1");
            result.put("data",data);
            result.put("msg","成功");
            callbackContext.success(result);


        }



        // Returning true even for unknown actions means Cordova never reports an invalid action
        // for this plugin.
        return true;
    }

}
