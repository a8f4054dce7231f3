/*
 * Validates each gesture-password request and then either launches ActivitySetGesture or answers
 * through the supplied GestureResult. Set, change and cancel read account and clientId from the
 * first JSON object in args. A missing element or key raises JSONException, reported as a parse
 * error, and an empty value is reported as a missing Account or ClientID. Set and change build
 * identical intents that differ only in request code, so a result handler can tell them apart only
 * by that code. Cancel and get work on SharedPreferences directly and answer synchronously.
 */
package com.talvenix.mss.platform.plugin.gesture;

import android.app.Activity;
import android.content.Intent;

import com.talvenix.mss.activity.MainApplication;
import com.talvenix.mss.platform.api_cordova.GesturePassword;
import com.talvenix.mss.utils.SharePreferenceHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.utils.StringHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手势密码Business类
 *
 */
public class GesturePlugin {
	private static final String TAG = GesturePlugin.class.getName();

	/**
	 * 设置手势密码
	 * @param cordovaActivity
	 * @param args
	 * @param callbackId
	 * @param gestureResult
	 */
	public static void setGesturePassword(Activity cordovaActivity,JSONArray args,String callbackId,GestureResult gestureResult) {

		String account = null;
		String clientId = null;
		
		try {
			JSONObject json = args.getJSONObject(0);
			account = json.getString("account");
			clientId = json.getString("clientId");
		} catch (JSONException e) {
			gestureResult.error("Json数据解析错误");
			// Returning here keeps a half-parsed request away from the emptiness check and the
			// launch.
			return;
		}

		// Both values must be non-empty; if either is empty, one combined error is sent and
		// nothing is launched.
		if(!StringHelper.isEmpty(account) && !StringHelper.isEmpty(clientId)){
			Intent intent = new Intent(cordovaActivity, ActivitySetGesture.class);
			intent.putExtra("gesture_account", account);
			intent.putExtra("gesture_clientId", clientId);
			// The launched screen receives the id of the pending web callback along with the
			// account and clientId.
			intent.putExtra("callbackId", callbackId);
			cordovaActivity.startActivityForResult(intent, GesturePassword.SET_GESTURE_PASSWORD);
		}else{
			gestureResult.error("Account或ClientID为null");
		}

	}

	/**
	 * 修改手势密码
	 * @param cordovaActivity
	 * @param args
	 * @param callbackId
	 * @param gestureResult
	 */
	public static void changeGesturePassword(Activity cordovaActivity,JSONArray args,String callbackId,GestureResult gestureResult){

		String account = null;
		String clientId = null;
		
		try {
			JSONObject json = args.getJSONObject(0);
			account = json.getString("account");
			clientId = json.getString("clientId");
		} catch (JSONException e) {
			gestureResult.error("Json数据解析错误");
			return;
		}

		if(!StringHelper.isEmpty(account) && !StringHelper.isEmpty(clientId)){
			Intent intent = new Intent(cordovaActivity, ActivitySetGesture.class);
			intent.putExtra("gesture_account", account);
			intent.putExtra("gesture_clientId", clientId);
			intent.putExtra("callbackId", callbackId);
			// Extras match setGesturePassword exactly; only this request code differs.
			cordovaActivity.startActivityForResult(intent, GesturePassword.CHANGE_GESTURE_PASSWORD);
		}else{
			gestureResult.error("Account或ClientID为null");
		}
	}
	
	/**
	 * 取消手势密码
	 * @param cordovaActivity
	 * @param args
	 * @param gestureResult
	 */
	public static void cancelGesturePassword(Activity cordovaActivity,JSONArray args,GestureResult gestureResult){

		String account = null;
		String clientId = null;
		
		try {
			JSONObject json = args.getJSONObject(0);
			account = json.getString("account");
			clientId = json.getString("clientId");
		} catch (JSONException e) {
			gestureResult.error("Json数据解析错误");
			return;
		}

		if(!StringHelper.isEmpty(account) && !StringHelper.isEmpty(clientId)){
			//clear the gesture password stored under this account
			SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(), account, "");
			
			//callback
			Map map = new HashMap();
			// The reply reports hadGesFlag "0", and GestureModule writes gesture_flag "0" when it
			// receives this success.
			map.put("account", account);
			map.put("clientId", clientId);
			map.put("hadGesFlag", "0");
			gestureResult.success(map);
			
		}else{
			gestureResult.error("Account或ClientID为null");
		}
	}
	
	
	/** 
	 * 查询gesture password
	 * @param cordovaActivity
	 * @param args
	 * @param gestureResult
	 */
	public static void getGesturePassword(Activity cordovaActivity,JSONArray args,GestureResult gestureResult){
		// Values are read by fixed keys; args are not consulted, and success is called even when
		// nothing has been stored.
		String account = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(), "gesture_account");
		String clientId = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(), "gesture_clientId");
		String hadGesFlag = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(), "gesture_flag");
		// The stored account value is itself the preference key of that account's hash, the same
		// slot GestureUtil.getPwd(account) reads and cancelGesturePassword empties.
		String password = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(), account);
		
		//callback
		Map map = new HashMap();
		map.put("account", account);
		map.put("clientId", clientId);
		map.put("password", password);
		map.put("hadGesFlag", hadGesFlag);
		
		gestureResult.success(map);
	}
	
	
	
}
