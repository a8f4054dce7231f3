/*
 * Recycles objects of one type: take() reuses a queued object after resetInstance or builds one
 * with newInstance, and given() queues returned objects until mSize are held.
 */
package com.talvenix.mss.platform.plugin.gesture;

import java.util.LinkedList;
import java.util.Queue;

public abstract class ObjectsPool<T> {
	private int mSize;
	private Queue<T> mQueue;

	public ObjectsPool(int size) {
		mSize = size;
		mQueue = new LinkedList<T>();
	}

	public T take() {
		if (mQueue.size() == 0) {
			return newInstance();
		} else {
			return resetInstance(mQueue.poll());
		}
	}

	public void given(T object) {
		if (object != null && mQueue.size() < mSize) {
			mQueue.offer(object);
		}
	}

	protected abstract T newInstance();

	protected abstract T resetInstance(T object);
}
