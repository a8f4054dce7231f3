package com.talvenix.mss.platform.plugin.gesture;

/**
 * The centre of one of the nine pattern cells.
 */
public class Point {
	public float x;
	public float y;

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
