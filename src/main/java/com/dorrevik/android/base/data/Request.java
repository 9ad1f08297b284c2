package com.dorrevik.android.base.data;

/**
 * A piece of work run by a {@link RequestQueue} on a worker thread; it hands its own result to the
 * main looper.
 */
public abstract class Request implements Runnable {
	/** Set by the queue when the request is added. */
	int sequence;

	public int getSequence() {
		return sequence;
	}
}
