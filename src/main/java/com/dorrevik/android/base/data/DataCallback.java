package com.dorrevik.android.base.data;

/**
 * Receives the result of a request on the main thread.
 */
public interface DataCallback<T> {
	void onSuccess(T result);

	void onFailure(Throwable cause);
}
