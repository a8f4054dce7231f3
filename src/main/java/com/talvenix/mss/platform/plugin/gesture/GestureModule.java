/*
 * Bridges gesture-password calls from the web layer to GesturePlugin, wraps each GestureResult
 * outcome in a ResponseBaseBean and hands it to the caller's ResponseCallback. Every response is
 * built with RESPONSE_SUCCESS status, so the outcome travels in the body map's "code", "data" and
 * "msg" entries. Set and change forward the callbackId into the screen GesturePlugin launches and
 * answer here only when the input is rejected. Cancel and get answer at once, and login just opens
 * a screen.
 */
package com.talvenix.mss.platform.plugin.gesture;

import android.app.Activity;
import android.content.Intent;

import com.talvenix.mss.utils.SharePreferenceHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.utils.ResponseBaseBean;
import org.apache.cordova.utils.ResponseCallback;
import org.apache.cordova.utils.ResponseStatusEnum;
import org.json.JSONArray;

/**
 * 手势密码
 *
 */
public class GestureModule {
	private static final String TAG = GestureModule.class.getName();

	/**
	 * 设置手势
	 * @param cordovaActivity
	 * @param args
	 * @param callbackContext
	 */
	public void setGesturePassword(final Activity cordovaActivity,JSONArray args,final ResponseCallback callbackContext){
		
		// Only the error path writes a response here: a JSON parse failure or an empty account or
		// clientId is reported synchronously, while the callbackId travels in the intent that
		// GesturePlugin starts for ActivitySetGesture.
		GesturePlugin.setGesturePassword(cordovaActivity,args, callbackContext.callbackId,new GestureResult() {
			
			@Override
			public void success(Map data) {
				
			}
			
			@Override
			public void error(String err) {
				// Transport status stays RESPONSE_SUCCESS even for an error, so the caller must
				// read code "0" and the text in msg to detect the failure.
				ResponseBaseBean s = ResponseBaseBean.getSuccessBean();
				s.initStatus(ResponseStatusEnum.RESPONSE_SUCCESS);
				
				Map call_j = new HashMap();
				call_j.put("code", "0");
				call_j.put("data", "");
				call_j.put("msg", err);
				
				s.setResponseBody(call_j);
				callbackContext.resultCallback(s);
			}
		});

	}
	
	/** 
	 * 修改手势密码
	 * @param cordovaActivity
	 * @param args
	 * @param callbackContext
	 */
	public void changeGesturePassword(final Activity cordovaActivity,JSONArray args,final ResponseCallback callbackContext){
		
		// Same contract as setGesturePassword; GesturePlugin differs only in the request code,
		// CHANGE_GESTURE_PASSWORD, that it starts ActivitySetGesture with.
		GesturePlugin.changeGesturePassword(cordovaActivity,args, callbackContext.callbackId,new GestureResult() {
			
			@Override
			public void success(Map data) {
				
			}
			
			@Override
			public void error(String err) {
				ResponseBaseBean s = ResponseBaseBean.getSuccessBean();
				s.initStatus(ResponseStatusEnum.RESPONSE_SUCCESS);
				
				Map call_j = new HashMap();
				call_j.put("code", "0");
				call_j.put("data", "");
				call_j.put("msg", err);
				
				s.setResponseBody(call_j);
				callbackContext.resultCallback(s);
			}
		});
	}
	
	/**
	 * 取消手势密码
	 * @param cordovaActivity
	 * @param args
	 * @param callbackContext
	 */
	public void cancelGesturePassword(final Activity cordovaActivity,JSONArray args,final ResponseCallback callbackContext){
		
		// No callbackId is passed because GesturePlugin answers synchronously: it calls success
		// after emptying the account's stored hash, or error on bad input.
		GesturePlugin.cancelGesturePassword(cordovaActivity,args, new GestureResult() {
			
			@Override
			public void success(Map data) {
				// Resetting gesture_flag means a later getGesturePassword reports hadGesFlag "0";
				// the error branch writes it too, so the flag is cleared even when the arguments
				// could not be parsed.
				SharePreferenceHelper.saveString(cordovaActivity, "gesture_flag", "0");
				ResponseBaseBean s = ResponseBaseBean.getSuccessBean();
				s.initStatus(ResponseStatusEnum.RESPONSE_SUCCESS);
				
				Map call_j = new HashMap();
				call_j.put("code", "1");
				call_j.put("data", data);
				call_j.put("msg", "请求成功");
				
				s.setResponseBody(call_j);
				callbackContext.resultCallback(s);
			}
			
			@Override
			public void error(String err) {
				ResponseBaseBean s = ResponseBaseBean.getSuccessBean();
				SharePreferenceHelper.saveString(cordovaActivity, "gesture_flag", "0");
				s.initStatus(ResponseStatusEnum.RESPONSE_SUCCESS);
				
				Map call_j = new HashMap();
				call_j.put("code", "0");
				call_j.put("data", "");
				call_j.put("msg", err);
				
				s.setResponseBody(call_j);
				callbackContext.resultCallback(s);
			}
		});
		
	}
	
	/** 
	 * gesture_password get
	 * @param cordovaActivity
	 * @param args
	 * @param callbackContext
	 */
	public void getGesturePassword(final Activity cordovaActivity,JSONArray args,final ResponseCallback callbackContext){
		
		// The shown GesturePlugin.getGesturePassword reads stored preferences and always calls
		// success, so that path never reaches the error branch below.
		GesturePlugin.getGesturePassword(cordovaActivity,args, new GestureResult() {
			
			@Override
			public void success(Map data) {
				ResponseBaseBean s = ResponseBaseBean.getSuccessBean();
				s.initStatus(ResponseStatusEnum.RESPONSE_SUCCESS);
				
				Map call_j = new HashMap();
				call_j.put("code", "1");
				call_j.put("data", data);
				call_j.put("msg", "请求成功");
				
				s.setResponseBody(call_j);
				callbackContext.resultCallback(s);
			}
			
			@Override
			public void error(String err) {
				ResponseBaseBean s = ResponseBaseBean.getSuccessBean();
				s.initStatus(ResponseStatusEnum.RESPONSE_SUCCESS);
				
				Map call_j = new HashMap();
				call_j.put("code", "1");
				call_j.put("data", "");
				call_j.put("msg", err);
				
				s.setResponseBody(call_j);
				callbackContext.resultCallback(s);
			}
		});

	}
	
	/** 
	 * 手势密码登录
	 * @param cordovaActivity
	 * @param args
	 * @param callbackContext
	 */
	public static void gesturePasswordLogin(Activity cordovaActivity,JSONArray args,ResponseCallback callbackContext){
		// args and callbackContext are not used; the screen is opened with plain startActivity, so
		// no request code returns a result and nothing is sent to the caller here.
		Intent intent = new Intent(cordovaActivity, ActivityGestureLogin.class);
		cordovaActivity.startActivity(intent);
	}
	
	
	
}
