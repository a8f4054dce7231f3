/*
 * Provides touch-geometry helpers and SharedPreferences storage for gesture patterns, an on/off
 * flag, a per-regId on/off value and a failed-attempt record. getDegrees and checkInRound work on
 * coordinates; the rest read and write strings through the application context. A drawn pattern is
 * stored only as an MD5 hex digest built by indexs2String, so comparing two patterns means
 * comparing digests. Digests live under the shared gesturePwd key or under a per-account key.
 */
package com.talvenix.mss.platform.plugin.gesture;

import android.text.TextUtils;

import com.talvenix.mss.activity.MainApplication;
import com.talvenix.mss.utils.SharePreferenceHelper;

import java.security.MessageDigest;

import org.apache.cordova.utils.StringHelper;

public class GestureUtil {
	private static String ERRORCONT = "errorCount";
	private static String GESTUREFLAG ="gestureFlag";
	private static String GESTURE_D = "gesturePwd";
	
	public static float switchDegrees(float x, float y) {
		return (float) MathUtil.pointTotoDegrees(x, y);
	}

	/**
	 * Gives the direction from src to dst measured from the +x axis toward +y: dst directly right
	 * gives 0, at larger y on the same x gives 90, left gives 180, smaller y gives 270, and
	 * identical points fall through every branch to 0. Off-axis moves add
	 * MathUtil.pointTotoDegrees of the absolute deltas to, or subtract it from, a quadrant base.
	 */
	public static float getDegrees(Point src, Point dst) {
		float degress = 0.0F;
		float srcX = (float) src.x;
		float srcY = (float) src.y;
		float dstX = (float) dst.x;
		float dstY = (float) dst.y;
		// Axis cases are peeled off first; this test is false only for a vertical move, handled by
		// the trailing else-if pair.
		if ((dstX != srcX) || (dstY == srcY))
			if ((dstY != srcY) || (dstX <= srcX))
				if ((dstY != srcY) || (dstX >= srcX))
					if (dstX > srcX) {
						if (dstY > srcY)
							degress = degress
									+ switchDegrees(Math.abs(dstY - srcY),
											Math.abs(dstX - srcX));
						else if (dstY < srcY)
							degress = 360.0F
									- switchDegrees(Math.abs(dstY - srcY),
											Math.abs(dstX - srcX));
					} else if (dstX < srcX) {
						// For dst left of src the argument order swaps relative to the right-hand
						// cases: 90 plus the angle for larger y, 270 minus it for smaller y.
						if (dstY > srcY)
							degress = (degress + 90.0F)
									+ switchDegrees(Math.abs(dstX - srcX),
											Math.abs(dstY - srcY));
						else if (dstY < srcY)
							degress = 270.0F
									- switchDegrees(Math.abs(dstX - srcX),
											Math.abs(dstY - srcY));
					}
				else
					degress = 180.0F;
			else
				degress = 0.0F;
		else if (dstY > srcY)
			degress = 90.0F;
		else if (dstY < srcY)
			degress = 270.0F;

		return degress;
	}

	public static boolean checkInRound(float centerX, float centY,
			float radius, float currentX, float currentY) {

		// Strict comparison puts a point on the circle outside: centre (0,0), radius 5, point
		// (3,4) has distance 5 and returns false.
		return Math.sqrt((centerX - currentX) * (centerX - currentX)
				+ (centY - currentY) * (centY - currentY)) < radius;
	}
	
	
	/**
	 * 清除所有有的gesture password
	 * @return
	 */
	public static boolean clearPwd(){
		// Only the shared gesturePwd slot is emptied; per-account digests stay until cleanPwd
		// empties them.
		SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(), GESTURE_D, "");
		return true;
	}
	
	/**
	 * 清除有的gesture password
	 * @return
	 */
	public static boolean cleanPwd(String account){
		SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(), account, "");
		return true;
	}
	
	/**
	 * 获取gesture password
	 * @return
	 */
	public static String getPwd(String account){
		return SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(), account);
	}
	
	/**
	 * 查询gesture password错误次数及最近一次错误的时间
	 * @return
	 */
	public static String[] queryGesErrorCount(){
		// After updateGesErrorCount(3) this yields the count "3" and a millisecond time, but after
		// resetGesErrorCount only {"0"}, so callers must check the length before reading the time.
		return SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(), ERRORCONT).split(",");
	}
	
	/**
	 * 更新gesture password错误次数，并记下这次错误的时间
	 * @return
	 */
	public static boolean updateGesErrorCount(int count){
		SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(), ERRORCONT,count+","+System.currentTimeMillis());
		return true;
	}
	
	/**
	 * 重置gesture password错误次数
	 * @return
	 */
	public static boolean resetGesErrorCount(){
		SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(), ERRORCONT,"0");
		return true;
	}
	
	
	/**
	 * 查询gesture password用户名密码是否存在
	 * @return
	 */
	public static boolean isExistUserRecord(String account){
		String gestureUserRecord = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(), GESTURE_D);
		if(StringHelper.isNotEmpty(gestureUserRecord)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 判断手势是否可用
	 * @param account
	 * @return
	 */
	public static boolean isEnableGesturePwd(String account){
		// Needs gestureFlag stored as "1" or "true" and a non-empty digest under the account's own
		// key, not the shared gesturePwd slot.
		return (getPwdStatus() && !TextUtils.isEmpty(getPwd(account)));
	}
	
	
	/**
	 * 保存手势密码
	 * @param gesturePwd
	 */
	public static void updateGesturePwd(int[] gesturePwd){
		String pwd_index = indexs2String(gesturePwd);
		SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(), GESTURE_D, pwd_index);
	}
	
	/**
	 * 保存手势密码状态
	 * @param bool
	 */
	public static boolean updatePwdStatus(boolean bool){
		SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(), GESTUREFLAG, bool?"1":"0");
		return true;
	}
	
	/**
	 * 读取当前存储的密码状态
	 * @return
	 */
	public static boolean getPwdStatus(){
		// Boolean.parseBoolean accepts "true" in any letter case; every other value, including
		// "0", gives false.
		String pwdStatus = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(), GESTUREFLAG);
		//默认当前状态为false; the status is stored as "1"/"0"
		return "1".equals(pwdStatus) || Boolean.parseBoolean(TextUtils.isEmpty(pwdStatus)?"false":pwdStatus);
	}
	
	/**
	 * 保存轨迹显示状态
	 * 
	 * @param regId
	 *            能够唯一确定一个用户
	 * @param bool
	 * @return
	 */
	public static boolean setTranslStatus(String regId,boolean bool){
		// regId becomes the preference key itself, so an empty one is rejected before anything is
		// written.
		if(TextUtils.isEmpty(regId)){
			throw new NullPointerException("regId can not be null or empty...");
		}
		SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(), regId, bool?"1":"0");
		return true;
	}
	
	/**
	 * 获取轨迹显示状态
	 * @param regId
	 * @return
	 */
	public static boolean getTrailStatus(String regId){
		if(TextUtils.isEmpty(regId)){
			throw new NullPointerException("regId can not be null or empty...");
		}
		String pwdStatus = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(), regId);
		
		// Unlike getPwdStatus the default here is true: an empty value, "1" or "true" give true,
		// and "0" gives false.
		return "1".equals(pwdStatus) || Boolean.parseBoolean(TextUtils.isEmpty(pwdStatus)?"true":pwdStatus);
	}
	/**
	 * 手势密码存储
	 * 
	 * @param key
	 *            唯一key
	 * @param chooseIndexs
	 *            密码对应的序列
	 * @return
	 */
	public static boolean setPwdToDisk(String key, int[] chooseIndexs){
		String pwd_index =indexs2String(chooseIndexs);
		
		SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(), key, pwd_index);
		return true;
	}
	
	/**
	 * 解析点
	 * @param indexs
	 * @return
	 */
	public static String indexs2String(int[] indexs){
		String indexStr = "";
		String index = "";
		// Each index from 0 to 8 selects a fixed four-character token, appended in drawing order,
		// so the same cells drawn in another order give a different digest.
		for (int i = 0; i < indexs.length; i++) {
			if (indexs[i] == 0) {
				index = "Qp*7";
			} else if (indexs[i] == 1) {
				index = "El!5";
			} else if (indexs[i] == 2) {
				index = "Tm@2";
			} else if (indexs[i] == 3) {
				index = "Un#3";
			} else if (indexs[i] == 4) {
				index = "Ob&1";
			} else if (indexs[i] == 5) {
				index = "Av^4";
			} else if (indexs[i] == 6) {
				index = "Dc$9";
			} else if (indexs[i] == 7) {
				index = "Gx<8";
			} else if (indexs[i] == 8) {
				index = "Jz>6";
			}
			indexStr += index;
		}
		
		indexStr = MD5(indexStr);
		return indexStr;
	}
	
	/**
	 * md5加密
	 * @param pwd
	 * @return
	 */
	public static String MD5(String pwd){
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			return "";
		}
		char charPassword[] = pwd.toCharArray();
		byte byteArray[] = new byte[charPassword.length];
		for (int i = 0; i < charPassword.length; i++) {
			// Casting keeps only the low 8 bits of each char, which for ASCII input equals its
			// byte value.
			byteArray[i] = (byte) charPassword[i];
		}
		byte md5Bytes[] = md.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			// Masking makes the byte unsigned, e.g. -1 becomes 255 ("ff"); values under 16 get a
			// leading zero, e.g. 10 becomes "0a", so the digest is always 32 hex characters.
			int val = md5Bytes[i] & 0xff;
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}

}
