package com.dorrevik.net;

import android.content.Context;

import com.dorrevik.android.base.data.RequestQueue;
import com.dorrevik.android.base.image.ImageLoader;

/**
 * The SDK's shared data objects, one instance: the request queue and the image loader on it.
 * Used from the main thread.
 */
public class DorrevikData {
	private static DorrevikData instance;
	private final RequestQueue requestQueue = new RequestQueue();
	private final ImageLoader imageLoader = new ImageLoader(requestQueue);

	private DorrevikData() {
	}

	public static DorrevikData getInstance(Context context) {
		if (instance == null) {
			instance = new DorrevikData();
		}
		return instance;
	}

	/** Stops the queue, empties the image cache and drops the instance. */
	public static void release() {
		if (instance != null) {
			instance.requestQueue.stop();
			instance.imageLoader.clearCache();
			instance = null;
		}
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}
}
