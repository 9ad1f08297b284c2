package com.dorrevik.android.base.image;

import android.graphics.Bitmap;

/**
 * The answer of one {@link ImageLoader#display} call: bitmap is the image to show now (the cached
 * image, or the default while the load is pending); a pending container's listener gets it again
 * once the load ends.
 */
public class ImageContainer {
	public Bitmap bitmap;
	final ImageOptions.Listener listener;

	ImageContainer(ImageLoader loader, Bitmap bitmap, String url, String cacheKey,
			ImageOptions options) {
		this.bitmap = bitmap;
		this.listener = options != null ? options.listener : null;
	}
}
