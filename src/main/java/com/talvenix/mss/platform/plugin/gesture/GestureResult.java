package com.talvenix.mss.platform.plugin.gesture;

import java.util.Map;

/**
 * 手势密码接口回调
 *
 */
public interface GestureResult {

	/**
	 * 成功
	 * @param data
	 */
	public void success(Map data);
	
	/**
	 * 失败
	 * @param err
	 */
	public void error(String err);
	
}
