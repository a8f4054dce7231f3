/*
 * Stores app settings as strings through SharePreferenceHelper with the application context, under
 * the key constants declared here. Booleans and longs are written as text and parsed back on read.
 * The long reader falls back to a default when the value is missing or unparsable, and the boolean
 * reader only when it is missing. Serializable objects are Java-serialized and Base64-encoded into
 * one string by putBean, and read back by getBean.
 */
package com.talvenix.mss.platform.plugin.gesture;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.talvenix.mss.activity.MainApplication;
import com.talvenix.mss.utils.SharePreferenceHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PreferenceUtil {

	public static final String HEADIMAGE = "headImg";
	public static final String FLAG = "flag";
	public static final String TIME = "time";
	public static final String ISCHANGE = "isChange";
	public static final String REGID = "RegId";
	public static final String ISLOGIN = "isLogin";
	public static final String ISMIUI = "isMIUI";
	public static final String SALT = "SALT";
	public static final String RANDKEY = "RANDKEY";
	public static final String MOBILE = "Mobile";
	public static final String GESTUREINFO = "GestureInfo";
	public static final String ADURL = "adurl";
	public static final String URL = "url";
	public static final String BJTIME = "bjtime";
	public static final String SESSIONTIMER = "session_timer";
	public static final String SHOW_LIVENESS_DIALOG_TIME = "show_livness_dialog_time";
	public static final String BANKSTATE = "bankstate";
	public static final String ADTITLE = "adTitle";
	public static final String SHOWGESTURETRAIL = "trail";
	public static final String GESTURE_SETTING = "GESTURESETTING";
	public static final String GESTURESESSIONKEY = "GestureSessionKey";

	/**
	 * Null or empty keys or values are skipped, so this can never clear a key; removeString writes
	 * the empty string directly for that.
	 */
	public static void putString(String key, String value) {
		if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
			SharePreferenceHelper.saveString(
					MainApplication.getMyApplicationContext(), key, value);
		}
	}

	public static String getString(String key) {
		return SharePreferenceHelper.getString(
				MainApplication.getMyApplicationContext(), key);
	}

	/**
	 * value must be non-null because toString() is called on it; true is stored as "true".
	 */
	public static void putBoolean(String key, Boolean value) {
		SharePreferenceHelper.saveString(
				MainApplication.getMyApplicationContext(), key,
				value.toString());
	}

	public static void putLong(String key, long value) {
		SharePreferenceHelper.saveString(
				MainApplication.getMyApplicationContext(), key,
				Long.toString(value));
	}

	/**
	 * A stored "" (as left by removeString) or any non-numeric text makes parseLong throw, which
	 * is caught so defaultValue is returned; "42" yields 42.
	 */
	public static long getLong(String key, long defaultValue) {
		try {
			String value = SharePreferenceHelper.getString(
					MainApplication.getMyApplicationContext(), key);
			if (value != null) {
				return Long.parseLong(value);
			}
		} catch (Exception e) {
		}
		return defaultValue;
	}

	public static final String CERTIFICATEVERISON = "CERTIFICATE_VERISON";
	public static final String CERTIFICATE = "CERTIFICATE";

	/**
	 * A missing or empty stored version reads as "0.0".
	 */
	public static String getCertificateVerison() {
		String value = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(), CERTIFICATEVERISON);
		if (TextUtils.isEmpty(value)) {
			value = "0.0";
		}
		return value;
	}

	/**
	 * Goes through putString, so an empty or null version is not written and the previous one
	 * stays.
	 */
	public static void setCertificateVerison(String value) {
		PreferenceUtil.putString(CERTIFICATEVERISON, value);
	}

	public static String getCertificate() {
		return SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(), CERTIFICATE);
	}

	public static void setCertificate(String value) {
		PreferenceUtil.putString(CERTIFICATE, value);
	}

	/**
	 * Only a null stored value gives defaultValue; parseBoolean returns false for "" or any text
	 * other than "true" in any case, so after removeString this returns false even when
	 * defaultValue is true.
	 */
	public static boolean getBoolean(String key, boolean defaultValue) {
		try {
			String value = SharePreferenceHelper.getString(
					MainApplication.getMyApplicationContext(), key);
			if (value != null) {
				return Boolean.parseBoolean(value);
			}
		} catch (Exception e) {
		}
		return defaultValue;
	}

	/**
	 * Overwrites the key with "" rather than deleting it.
	 */
	public static void removeString(String key) {
		SharePreferenceHelper.saveString(
				MainApplication.getMyApplicationContext(), key, "");
	}

	/**
	 * Rejects non-Serializable objects with IllegalArgumentException before any write; if
	 * serialization throws IOException, nothing is stored and the caller sees no error.
	 */
	public static void putBean(Context context, String key, Object obj) {

		if (obj instanceof Serializable) {
		} else {
			throw new IllegalArgumentException("the obj must implement Serializble");
		}
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		try {
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);

			String productBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
			SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(), key, productBase64);
		} catch (IOException e) {
		}
	}


	/**
	 * Returns null when the stored string is empty or when reading, decoding or deserializing
	 * throws; a null stored string fails at equals and is caught the same way.
	 */
	public static Object getBean(Context context, String key) {
		Object obj = null;
		try {
			String productBase64 = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(), key);
			if (productBase64.equals(""))
				return null;
			//读取字节
			byte[] base64 = Base64.decode(productBase64.getBytes(), Base64.NO_PADDING);

			//封装到字节流
			ByteArrayInputStream bais = new ByteArrayInputStream(base64);
			//再次封装
			ObjectInputStream ois = new ObjectInputStream(bais);
			//读取对象
			obj = ois.readObject();
		} catch (Exception e) {
		}
		return obj;
	}


	public static String READED_NOTICE = "updateTime";
}
