package com.talvenix.mss.platform.plugin.gesture;

public class MathUtil {

	/**
	 * The angle in degrees whose tangent is x / y.
	 */
	public static double pointTotoDegrees(double x, double y) {
		return Math.toDegrees(Math.atan2(x, y));
	}
}
