package com.talvenix.mss.platform.plugin.gesture;

import android.content.Context;

import com.talvenix.mss.utils.Utils;

public class CommonUtils {

	public static int dp2px(Context context, float dp) {
		return (int) (Utils.dp2px(context, dp) + 0.5f);
	}
}
