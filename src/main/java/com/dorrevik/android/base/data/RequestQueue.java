package com.dorrevik.android.base.data;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Numbers the requests added to it and runs them on worker threads. Used from the main thread.
 */
public class RequestQueue {
	private final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors
			.newFixedThreadPool(3);
	private int lastSequence;

	public void add(Request request) {
		request.sequence = ++lastSequence;
		executor.execute(request);
	}

	/**
	 * Drops the requests still waiting in the queue whose sequence is lower than limit; running ones
	 * finish.
	 */
	public void cancelBefore(int limit) {
		for (Runnable request : executor.getQueue().toArray(new Runnable[0])) {
			if (((Request) request).getSequence() < limit) {
				executor.remove(request);
			}
		}
	}

	/** Stops the worker threads; waiting requests are dropped. */
	public void stop() {
		executor.shutdownNow();
	}
}
