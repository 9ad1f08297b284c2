package com.dorrevik.android.base.image;

import com.dorrevik.android.base.data.Request;

/**
 * Makes the request that loads one image.
 */
interface ImageRequestBuilder {
	Request build();
}
