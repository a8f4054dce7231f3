/*
 * Pools RectF objects for ObjectsPool; a reused rectangle is zeroed with setEmpty() before take()
 * returns it.
 */
package com.talvenix.mss.platform.plugin.gesture;

import android.graphics.RectF;

public class RectFPool extends ObjectsPool<RectF> {
	public RectFPool(int size) {
		super(size);
	}

	@Override
	protected RectF newInstance() {
		return new RectF();
	}

	@Override
	protected RectF resetInstance(RectF object) {
		object.setEmpty();
		return object;
	}
}
