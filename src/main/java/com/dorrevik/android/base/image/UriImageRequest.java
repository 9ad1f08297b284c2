package com.dorrevik.android.base.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dorrevik.android.base.data.Request;
import com.dorrevik.net.DorrevikData;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads one image on a worker thread, over http(s) or, for any other scheme (file, content), through
 * the ContentResolver, and hands the result to the SDK's image loader on the main looper.
 */
final class UriImageRequest extends Request implements ImageRequestBuilder {
	private final Uri uri;
	private final ImageOptions options;
	private final String cacheKey;
	/** The loader of DorrevikData, the one whose display() builds this request. */
	private final ImageLoader loader;

	/** isLocal is not needed: the uri's scheme tells how to read it. */
	UriImageRequest(Uri uri, ImageOptions options, boolean isLocal) {
		this.uri = uri;
		this.options = options;
		this.cacheKey = options.cacheKey;
		this.loader = DorrevikData.getInstance(options.context).getImageLoader();
	}

	@Override
	public Request build() {
		return this;
	}

	@Override
	public void run() {
		Bitmap bitmap = null;
		try {
			String scheme = uri.getScheme();
			InputStream in = "http".equals(scheme) || "https".equals(scheme) ? new URL(
					uri.toString()).openStream() : options.context.getContentResolver()
					.openInputStream(uri);
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// no bitmap: the loader frees the URL
		}
		final Bitmap result = bitmap;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (result != null) {
					loader.onBitmapLoaded(uri.toString(), cacheKey, result);
				} else {
					loader.completeRequest(uri.toString());
				}
			}
		});
	}
}
