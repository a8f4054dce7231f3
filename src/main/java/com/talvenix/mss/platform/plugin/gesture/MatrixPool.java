/*
 * Pools android.graphics.Matrix objects for ObjectsPool, resetting a reused matrix to identity
 * before take() returns it.
 */
package com.talvenix.mss.platform.plugin.gesture;

import android.graphics.Matrix;

public class MatrixPool extends ObjectsPool<Matrix> {
	public MatrixPool(int size) {
		super(size);
	}

	@Override
	protected Matrix newInstance() {
		return new Matrix();
	}

	@Override
	protected Matrix resetInstance(Matrix object) {
		object.reset();
		return object;
	}
}
