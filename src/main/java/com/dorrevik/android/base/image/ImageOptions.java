package com.dorrevik.android.base.image;

import android.content.Context;

/**
 * What one {@link ImageLoader#display} call needs besides the URL: the context the image is read
 * with and the listener told when the image has arrived. The loader sets the cache key.
 */
public class ImageOptions {
	/** Told on the main thread once a pending load ends. */
	public interface Listener {
		/** container.bitmap is the loaded image, or null when the load failed. */
		void onResponse(ImageContainer container);
	}

	final Context context;
	final Listener listener;
	String cacheKey;

	public ImageOptions(Context context, Listener listener) {
		this.context = context;
		this.listener = listener;
	}

	void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}
}
