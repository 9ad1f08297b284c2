package com.dorrevik.android.base.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * A memory cache of bitmaps holding at most maxBytes bytes of pixels.
 */
final class BitmapLruCache extends LruCache<String, Bitmap> {

	BitmapLruCache(int maxBytes) {
		super(maxBytes);
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		return bitmap.getHeight() * bitmap.getRowBytes();
	}
}
